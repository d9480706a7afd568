/*
 * Response envelope with a code, a message and typed data; isOk means the code is 200.
 */
package cn.i9i9.man;

final class JsonResult<T> {

    public int code;
    public String msg;
    public T data;

    public boolean isOk() {
        return 200 == code;
    }
}
