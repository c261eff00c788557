/*
 * Shows a message dialog built from a passed-in text, then hands control back to the dragon
 * controller. start launches only when the context is set, the text is not empty and an activity
 * resolves for the intent, and it ignores launch errors. onCreate shows the dialog only when the
 * open-by-dragon flag is true. Without that flag the activity shows the dragon controller and
 * closes at once.
 */
package com.peldevik.overseas.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldevik.overseas.sdk.CmgeSdkManager;
import com.peldevik.overseas.sdk.common.util.IntentUtil;
import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class MultifunctionalActivity extends Activity {

    public static final String SHOW_INFO="show_info";
    public static final String OPEN_BY_DRAGON="open_by_dragon";


    private TextView descText = null;
    private Button confirmButton = null;
    private String showInfo = null;


    private void showSuccessView() {
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(ResUtil.getStyleId(getBaseContext(), "cmge_login_activity"));
        setContentView(ResUtil.getLayoutId(getBaseContext(), "cmge_pay_success_dialog"));

        this.descText = (TextView) findViewById(ResUtil.getId(getBaseContext(), "cmge_paysuccess_des"));
        this.confirmButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "cmge_paysuccess_comfirm"));

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Confirming returns to the dragon controller and closes this dialog.
                CmgeSdkManager.getInstance().showDragonController(getBaseContext(), 300, 300);
                MultifunctionalActivity.this.finish();
            }
        });
        this.descText.setText(showInfo);
    }



    public static void start(Context context,String info) {

        if (context == null || StringUtil.isEmpty(info)) {
            return;
        }
        try
        {
            Intent intent=new Intent(context,MultifunctionalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // start always sets this flag, so every launch through it shows the dialog.
            intent.putExtra(OPEN_BY_DRAGON,true);
            intent.putExtra(SHOW_INFO, info);
            if (IntentUtil.isActivityAvailable(context, intent)){
                context.startActivity(intent);
            }

        }
        catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        // Null when the extra is absent.
        showInfo=intent.getStringExtra(SHOW_INFO);
        if (intent.getBooleanExtra(OPEN_BY_DRAGON,false)){

            showSuccessView();
        }
        else {

            CmgeSdkManager.getInstance().showDragonController(getBaseContext(), 300, 300);
            finish();
        }

    }

}
