/*
 * Names a page on a class: readers use name when it is non-empty, otherwise the string resource
 * nameRes when it is above zero.
 */
package cn.i9i9.man;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注页面名称
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ManPage {
    public String name() default "";

    public int nameRes() default 0;
}
