/*
 * Hosts a form inside DevicesManagerMainActivity for typing an IPv4 address as four separate
 * fields and sending a Wi-Fi connect request for it. onClick joins the fields, checks the result
 * with checkIp, passes it to ConnectManager and switches the parent back to its list tab.
 * onFocusChange records which control holds focus in now_focus. dispatchKeyEvent and
 * hidViewKeyboard read that value to steer D-pad focus and to close the soft keyboard. imm is set
 * in onResume and cleared in onPause, and every keyboard call is skipped while it is null.
 */
package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于连接host ip
 */
public class DevicesManagerConnectActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final boolean DBG = true;
    private static final String TAG = "DevicesManagerConnectActivity";

    // 请求连接的 ip 地址
    public static String connectIp = null;
    public static int connectState = -1;

    // 连接 ip 的4个字段
    private static final int connectIp_num1 = 0;
    /**
     * The four field indices 0 to 3 serve both as now_focus values and as keys in editTextMap, so
     * the focused field's index can look up its EditText directly.
     */
    private static final int connectIp_num2 = 1;
    private static final int connectIp_num3 = 2;
    private static final int connectIp_num4 = 3;

    // 控件焦点的状态
    private static final int next_button_focus = 4;
    /**
     * Button focus codes 4 and 5 sit past the field indices, so now_focus alone tells a field from
     * a button; -1 means no tracked control has gained focus yet.
     */
    private static final int cancel_button_focus = 5;

    // 连接 ip 地址的 4 个输入框
    private EditText connectIp1;
    private EditText connectIp2;
    private EditText connectIp3;
    private EditText connectIp4;
    // 连接和取消按钮
    private ImageButton nextButton;
    private ImageButton cancelButton;

    // 记录当前的焦点
    private int now_focus = -1;
    // 连接ip的4个输入框 的ip 地址
    private String ip1;
    private String ip2;
    private String ip3;
    private String ip4;

    private RelativeLayout layout;
    private Context mContext;
    // 设备管理界面的父窗体
    private DevicesManagerMainActivity father;
    // 保存连接ip的4个输入框
    private Map<Integer, EditText> editTextMap = null;
    // 软键盘管理类
    private InputMethodManager imm = null;

    public static ProgressDialog connectionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_connect);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mContext = getApplicationContext();
        // Assumes this activity runs as a tab whose parent is a DevicesManagerMainActivity;
        // onClick switches tabs through this reference.
        father = ((DevicesManagerMainActivity) getParent());
        // 获取控件
        connectIp1 = (EditText) findViewById(R.id.equipment_connect_ip1);
        connectIp2 = (EditText) findViewById(R.id.equipment_connect_ip2);
        connectIp3 = (EditText) findViewById(R.id.equipment_connect_ip3);
        connectIp4 = (EditText) findViewById(R.id.equipment_connect_ip4);
        nextButton = (ImageButton) findViewById(R.id.equipmentnext);
        cancelButton = (ImageButton) findViewById(R.id.equipment_cancel);
        layout = (RelativeLayout) findViewById(R.id.devices_connect_layout_id);
        
        // 设置焦点的监听器
        nextButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        connectIp1.setOnFocusChangeListener(this);
        connectIp2.setOnFocusChangeListener(this);
        connectIp3.setOnFocusChangeListener(this);
        connectIp4.setOnFocusChangeListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Anonymous HashMap subclass filled by an instance initializer; it declares
        // serialVersionUID because HashMap is Serializable. It must be built after the four
        // findViewById calls above, or it would store nulls.
        editTextMap = new HashMap<Integer, EditText>() {
            private static final long serialVersionUID = 1L;

            {
                put(connectIp_num1, connectIp1);
                put(connectIp_num2, connectIp2);
                put(connectIp_num3, connectIp3);
                put(connectIp_num4, connectIp4);
            }
        };

    }

    @Override
    protected void onResume() {
        // Taken here and dropped in onPause, so keyboard calls only run while the activity is
        // resumed.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // 按钮点击处理
        case R.id.equipmentnext:
            // 获取输入的ip地址
            ip1 = connectIp1.getText().toString();
            ip2 = connectIp2.getText().toString();
            ip3 = connectIp3.getText().toString();
            ip4 = connectIp4.getText().toString();

            if (ip1 != null && ip2 != null && ip3 != null && ip4 != null) {
                // Any empty field stops the request and shows the inputIP message instead; the
                // address is only assembled once all four have text.
                if (!"".equals(ip1) && !"".equals(ip2) && !"".equals(ip3) && !"".equals(ip4)) {
                    // 组合成完整的ip地址
                    connectIp = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
                    if (checkIp(connectIp)) {
                        /*
                         * 发送连接请求 参数是
                         * connectIp,端口,REQUESTSRC.UI(请求源是UI界面)
                         */
                        ConnectManager.addDeviceWifi(connectIp, 33233, ConnectManager.REQUESTSRC.UI);

                        // 跳转到相应的显示提示界面
                        father.setCurrentTab(father.STATE_LISTPAGE);
                    } else {
                        Toast.makeText(this, mContext.getString(R.string.checkIP), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, mContext.getString(R.string.inputIP), Toast.LENGTH_LONG).show();
                }
            }
            break;

        case R.id.equipment_cancel:
            // 跳转到相应的显示提示界面
            father.setCurrentTab(father.STATE_LISTPAGE);
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // hidKeyboard runs first because it needs the current focus, which hidViewKeyboard then
        // clears from the four fields.
        hidKeyboard();
        hidViewKeyboard();
        return super.onTouchEvent(event);
    }

    /**
     * 验证ip地址是否为合法的ip地址
     * 
     * @param ip
     *            IP地址
     * @return 是否为合法的ip地址
     */
    private boolean checkIp(String ip) {
        String IPV4_ADDRESS = "^(25[0-5]|2[0-4][0-9]|[0-1]{1}[0-9]{2}|[1-9]{1}[0-9]{1}|[1-9])\\.(25[0-5]|2[0-4][0-9]|[0-1]{1}[0-9]{2}|[1-9]{1}[0-9]{1}|[1-9]|0)\\.(25[0-5]|2[0-4][0-9]|[0-1]{1}[0-9]{2}|[1-9]{1}[0-9]{1}|[1-9]|0)\\.(25[0-5]|2[0-4][0-9]|[0-1]{1}[0-9]{2}|[1-9]{1}[0-9]{1}|[0-9])$";
        // The pattern is compiled anew on each call; matches() requires the whole string to fit,
        // in addition to the ^ and $ anchors.
        Pattern pattern = Pattern.compile(IPV4_ADDRESS);
        // 利用正则表达式进行判断ip
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {

        // 连接ip 地址的4个输入框
        case R.id.equipment_connect_ip1:
            // Only gaining focus updates now_focus and forces the soft keyboard up; losing focus
            // is just logged, so now_focus keeps the last field until another tracked control
            // gains focus.
            if (hasFocus) {
                now_focus = connectIp_num1;
                if (imm != null)
                    imm.showSoftInput(connectIp1, InputMethodManager.SHOW_FORCED);
            }
            LOG.d(DBG, TAG, "equipment_connect_ip1 hasFocus: " + hasFocus);
            break;
        case R.id.equipment_connect_ip2:
            if (hasFocus) {
                now_focus = connectIp_num2;
                if (imm != null)
                    imm.showSoftInput(connectIp2, InputMethodManager.SHOW_FORCED);
            }
            LOG.d(DBG, TAG, "equipment_connect_ip2 hasFocus: " + hasFocus);
            break;
        case R.id.equipment_connect_ip3:
            if (hasFocus) {
                now_focus = connectIp_num3;
                if (imm != null)
                    imm.showSoftInput(connectIp3, InputMethodManager.SHOW_FORCED);
            }
            LOG.d(DBG, TAG, "equipment_connect_ip3 hasFocus: " + hasFocus);
            break;
        case R.id.equipment_connect_ip4:
            if (hasFocus) {
                now_focus = connectIp_num4;
                if (imm != null)
                    imm.showSoftInput(connectIp4, InputMethodManager.SHOW_FORCED);
            }
            LOG.d(DBG, TAG, "equipment_connect_ip4 hasFocus: " + hasFocus);
            break;

        // Moving onto either button hides any open keyboard before the focus code is recorded.
        case R.id.equipmentnext:
            if (hasFocus) {
                hidKeyboard();
                now_focus = next_button_focus;
            }
            break;
        case R.id.equipment_cancel:
            if (hasFocus) {
                hidKeyboard();
                now_focus = cancel_button_focus;
            }
            break;
        }
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        hidKeyboard();
        hidViewKeyboard();
        LOG.e(DBG, TAG, "DevicesManagerConnectActivity is onPause");
        DevicesManagerMainActivity parent = (DevicesManagerMainActivity) getParent();
        // 当前处于连接页时，切回显示提示界面
        if (parent != null && parent.now_selected == parent.STATE_CONNECTPAGE) {
            parent.setCurrentTab(parent.STATE_LISTPAGE);
        }
        imm = null;
    }

    // 键盘控制监听函数
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events are handled, so key releases always reach the default dispatch.
        LOG.d(DBG, TAG, "event: " + event.toString());
        // 按键 上
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Up from either button jumps to the first field and raises the keyboard; up inside
            // the fields is consumed so focus cannot leave the row upward.
            if (now_focus == next_button_focus || now_focus == cancel_button_focus) {
                connectIp1.setFocusable(true);
                connectIp1.requestFocus();
                if (imm != null)
                    imm.showSoftInput(connectIp1, InputMethodManager.SHOW_FORCED);
                return true;
            } else if (now_focus == connectIp_num1 || now_focus == connectIp_num2 || now_focus == connectIp_num3
                    || now_focus == connectIp_num4) {
                // 消耗该按键
                return true;
            }
        }
        // 按键 下
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Down from any field closes the keyboard and moves focus to the connect button; down
            // on a button is consumed.
            if (now_focus == connectIp_num1 || now_focus == connectIp_num2 || now_focus == connectIp_num3
                    || now_focus == connectIp_num4) {
                hidKeyboard();
                hidViewKeyboard();
                nextButton.setFocusable(true);
                nextButton.requestFocus();
                return true;
            } else if (now_focus == next_button_focus || now_focus == cancel_button_focus) {
                // 消耗该按键
                return true;
            }
        }
        // 按键 左
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Left from the connect button or the first field sets the shared Common flag and
            // hides the keyboard, but does not consume the key, so super still moves focus.
            if (now_focus == next_button_focus || now_focus == connectIp_num1) {
                Common.equipmentControlToMainActivity = true;
                hidKeyboard();
                hidViewKeyboard();
            }
        }
        // 按键 右
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Right from the last field jumps to the connect button instead of using the default
            // focus search.
            if (now_focus == connectIp_num4) {
                hidKeyboard();
                hidViewKeyboard();
                nextButton.setFocusable(true);
                nextButton.requestFocus();
                return true;
            }
        }
        // Keys not consumed above, including all keys while now_focus is still -1, get normal
        // handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 隐藏软键盘
     */
    private void hidKeyboard() {
        // Uses the focused view's window token; with no focused view or no imm nothing happens.
        View topView = getCurrentFocus();
        if (imm != null && topView != null) {
            imm.hideSoftInputFromWindow(topView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            LOG.e(DBG, TAG, "hidKeyboard .. end");
        }
    }

    /**
     * 隐藏触摸操作的视图键盘，是hidKeyboard()的补充
     */
    private void hidViewKeyboard() {
        if (imm != null) {
            // The lookup only runs for indices 0 to 3, which are exactly the keys stored in
            // editTextMap.
            if (now_focus == connectIp_num1 || now_focus == connectIp_num2 || now_focus == connectIp_num3 || now_focus == connectIp_num4) {
                if (null != editTextMap && editTextMap.size() > 0) {
                    EditText currentEt = editTextMap.get(now_focus);
                    imm.hideSoftInputFromWindow(currentEt.getWindowToken(), 0);
                }
            }
        }
        // Focus is cleared from all four fields even when imm is null. Because of this, a later
        // D-pad press acts on the stale now_focus value.
        connectIp1.clearFocus();
        connectIp2.clearFocus();
        connectIp3.clearFocus();
        connectIp4.clearFocus();
        LOG.e(DBG, TAG, "hidViewKeyboard .. end");
    }

    @Override
    protected void onStop() {
        LOG.e(DBG, TAG, "DevicesManagerConnectActivity is onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LOG.e(DBG, TAG, "DevicesManagerConnectActivity is onDestroy");
        super.onDestroy();
    }
}
