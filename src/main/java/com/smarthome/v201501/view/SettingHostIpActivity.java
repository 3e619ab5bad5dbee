/*
 * Shows and edits the host address kept in Consts.FTP. setData fills the field from the shared
 * Consts login and link state. The confirm button writes the text back to Consts.FTP and stores it
 * under "FTP" through DBHelper, then hides the keyboard and closes the screen.
 */
package com.smarthome.v201501.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;

public class SettingHostIpActivity extends BaseActivity {

    private TextView tvTitle;
    private Button btConfirm;
    private EditText etHostIp;
    private DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);;
        setContentView(R.layout.setting_host_ip_layout);
        
        // setupView must run before setData, which writes into the views it finds.
        getData();
        setupView();
        setData();
        setListener();
    }

    private void getData() {
        
    }

    private void setData() {
        tvTitle.setText(R.string.set_host_ip);
        // Created here so the confirm listener has a database helper when it runs.
        db = new DBHelper();
        // Example: logged in with LINK_STYLE 1 and a stored FTP, that address is shown with the
        // cursor at its end. With LINK_STYLE 2 the literal "P2P" is shown. Any other case shows an
        // empty field.
        if(Consts.loginFlag && Consts.LINK_STYLE == 1 && Consts.FTP != null){
            etHostIp.setText(Consts.FTP);
            etHostIp.setSelection(Consts.FTP.length());
        }else if(Consts.loginFlag && Consts.LINK_STYLE == 2){
            etHostIp.setText("P2P");
        }else{
            etHostIp.setText("");
        }
        
    }

    private void setListener() {
        btConfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(etHostIp.getText() != null){
                  // Whatever the field holds is saved as is, so confirming an unedited "P2P"
                  // stores "P2P" as the FTP value.
                  Consts.FTP = etHostIp.getText().toString();
                  db.setParaValue("FTP", Consts.FTP);
                  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                  finishThis();
                }
            }
        });
        
    }

    private void setupView() {
        tvTitle = (TextView)findViewById(R.id.tv_title);
        btConfirm = (Button)findViewById(R.id.bt_setting_hostip_confirm);
        etHostIp = (EditText)findViewById(R.id.et_setting_hostip_ip);
    }

}
