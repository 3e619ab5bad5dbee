/*
 * Shows one gesture-pattern screen, chosen by the integer "PATTERN_TYPE" intent extra: 1 shows
 * entering the pattern, 2 turning it on, 3 changing it and 4 the forgotten-pattern screen, each
 * swapped into the same frame with a fragment replace. The hosted fragments call back into the
 * activity to set the title, read the type and set fragmentIndex, which decides what the back
 * image does. When a fragment finishes, setPatternResult stores the state and password in a static
 * field and in ConfigManager, passes them back with result code 10 and closes the activity.
 */
package com.smarthome.v201501.view;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.fragment.ChangePatternFragment;
import com.smarthome.v201501.fragment.EnterPatternFragment;
import com.smarthome.v201501.fragment.FirstPatternFragment;
import com.smarthome.v201501.fragment.ForgetPatternFragment;
import com.smarthome.v201501.utils.ConfigManager;
import com.smarthome.v201501.utils.Consts;

/**
 * 手势密码activity，根据传入type实现界面显示 type = 1：输入手势密码 type = 2：开启手势密码 type = 3：修改手势密码 type = 4：忘记手势密码
 */
public class GestureVerificationActivity extends BaseActivity {

    /**
     * Pattern mode read from the launching intent; it is 0 when the extra is absent.
     */
    private int type;
    private ImageView imgBack;

    private TextView tvTitle;
    public int FRAGMENT_TYPE;
    private FragmentManager manager;
    // 返回键的处理方式
    public static final int BACK_LAST_ACTIVITY = 0;// 直接返回上一个界面
    public static final int BACK_DIALOG_OPEN = 1;// 退出dialog 开启手势密码
    public static final int BACK_DIALOG_CHANGE = 2;// 退出dialog 修改手势密码
    public static final int BACK_CHANGE_FRAGMENT = 3;// 重设手势密码界面
    public static final int BACK_ENTER_FRAGMENT = 4;// 输入手势密码界面

    /**
     * Current back-image behaviour, one of the BACK_ constants; it starts at BACK_LAST_ACTIVITY,
     * so the back image just finishes the activity until a fragment sets another value.
     */
    private int fragmentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesture_verification_activity);

        // initData must run before initFragment, because it sets both type and manager, and
        // initFragment needs them to pick and commit a fragment.
        initData();
        initView();
        initFragment(type);
    }

    private void initData() {
        // type = 1 enterPattern
        // type = 2 openPattern
        // type = 3 changePattern
        // type = 4 forgetPattern
        Log.d("hjinz", "Pattern type = " + getIntent().getIntExtra("PATTERN_TYPE", 0));
        // Any value outside 1 to 4, including the default 0, makes initFragment add no fragment,
        // so the frame stays empty.
        type = getIntent().getIntExtra("PATTERN_TYPE", 0);
        manager = getFragmentManager();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_pattern_back);
        imgBack.setOnClickListener(mListener);
        tvTitle = (TextView) findViewById(R.id.pattern_title);
        tvTitle.setText(getString(R.string.pattern_password));
    }

    private void initFragment(int type) {

        switch (type) {
            case 1:// 输入手势 作为第一个被打开
                setEnterFragment();
                break;
            case 2:// 开启手势 作为第一个被打开
                setOpenFragment();
                break;
            case 3:// 修改手势 作为第一个被打开
                setChangeFragment();
                break;
            case 4:// 忘记手势
                setForgetFragment();
                break;
            default:
                break;
        }
    }

    public void setActivityTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置当前返回键的处理方式
     */
    public void setThisFragment(int index) {

        // Fragments pass a BACK_ constant here; the click listener only acts on 0 to 4, and any
        // other value makes the back image do nothing.
        this.fragmentIndex = index;
    }

    public int getType() {
        return type;
    }

    /**
     * 设置ChangePattern界面
     */
    private void setChangeFragment() {
        ChangePatternFragment changeFragment = new ChangePatternFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragment is in the frame, so repeated calls from the back image
        // swap screens instead of stacking them; the transaction is not added to the back stack.
        transaction.replace(R.id.pattern_frame_layout, changeFragment);
        transaction.commit();
    }

    /**
     * 设置EnterPattern界面
     */
    private void setEnterFragment() {
        EnterPatternFragment enterFragment = new EnterPatternFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.pattern_frame_layout, enterFragment);
        transaction.commit();
    }

    /**
     * 设置OpenPattern界面
     */
    private void setOpenFragment() {
        FirstPatternFragment firstFragment = new FirstPatternFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.pattern_frame_layout, firstFragment);
        transaction.commit();
    }

    /**
     * 设置重设密码界面
     */
    private void setForgetFragment() {
        ForgetPatternFragment forgetFragment = new ForgetPatternFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.pattern_frame_layout, forgetFragment);
        transaction.commit();
    }

    /**
     * Asks the user to confirm leaving: yes finishes the activity without calling
     * setPatternResult, and no only closes the dialog; setCancelable(false) stops a touch outside
     * the dialog from closing it.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The branches match the BACK_ constants; for example, fragmentIndex 3 puts a fresh
            // ChangePatternFragment in the frame in place of the current screen, and the activity
            // stays open.
            if (fragmentIndex == 0) {
                finish();
            } else if (fragmentIndex == BACK_DIALOG_OPEN) {
                showDialog(getString(R.string.no_open_pattern_password));
            } else if (fragmentIndex == BACK_DIALOG_CHANGE) {
                showDialog(getString(R.string.no_change_pattern_password));
            } else if (fragmentIndex == BACK_CHANGE_FRAGMENT) {
                setChangeFragment();
            } else if (fragmentIndex == BACK_ENTER_FRAGMENT) {
                setEnterFragment();
            }

        }
    };

    /**
     * 保存手势加锁的状态和密码，并把状态返回给上一个界面
     */
    public void setPatternResult(boolean state, String password) {
        Log.d("hjinz", "---SetPattern--- state = " + state);
        // The password is kept in the static Consts field and also written to ConfigManager
        // together with the on/off state.
        Consts.PATTERN_PASSWORD = password;
        ConfigManager.getInstance(this).setGestureState(state);
        ConfigManager.getInstance(this).setPatternPassword(password);
        Intent intent = new Intent(GestureVerificationActivity.this, GestureManagementActivity.class);
        intent.putExtra("pattern_state", state);
        // setResult sends this intent to whichever activity started this one for a result,
        // whatever its component says; the caller reads result code 10 and the boolean
        // "pattern_state" extra.
        setResult(10, intent);
        finish();
    }

}
