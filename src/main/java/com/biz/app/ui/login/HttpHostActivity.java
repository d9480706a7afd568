/*
 * Lets the user replace the cached server address. The edit box starts with the first cached URL.
 * On the button press, a non-empty value starting with "http" is saved as the only cached URL,
 * along with the router MAC from ParaAndroidConfig, and every activity in the task is then
 * finished.
 */
package com.biz.app.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.EditText;

import com.biz.app.R;
import com.biz.base.BaseActivity;
import com.biz.http.ParaAndroidConfig;
import com.biz.http.cache.HttpUrlCache;
import com.biz.util.Lists;

import java.util.List;

public class HttpHostActivity extends BaseActivity
{

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_http );
        EditText editText = findViewById( R.id.edit );
        List<String> list = HttpUrlCache.getInstance().copyUrlList();
        // Expects the cached list to hold at least one URL, because get(0) throws on an empty
        // list.
        editText.setText( list.get( 0 ) );
        findViewById( R.id.btn ).setOnClickListener( v->{
            String http = editText.getText().toString();
            if (!TextUtils.isEmpty( http ) && http.startsWith( "http" )){
                HttpUrlCache.getInstance().saveUrlList( Lists.newArrayList( http ) ,ParaAndroidConfig.getInstance().routerMac);
                ActivityCompat.finishAffinity( this );
            }
        } );
    }
}
