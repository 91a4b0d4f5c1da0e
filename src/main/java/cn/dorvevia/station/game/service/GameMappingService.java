/*
 * Turns input from a native keyboard library, the accelerometer and phone messages into per-game
 * command sequences for whichever app is in the foreground. A polling thread watches the top task
 * and, on each package change, clears the current mapping, posts statistics messages, starts or
 * ends a game session through ConnectManager, and loads that package's XML mapping through
 * parserXml. Every input producer calls sendMessageMethod, which posts a Bundle to MyHandler on a
 * dedicated HandlerThread. The handler resolves a button id, runs the mapped commands in order, or
 * forwards the raw key through SendKeyManager. The mapping in xmlMap is shared between the polling
 * thread and the handler under lock, and threadFlag ends all worker loops when the service is
 * destroyed.
 */
package cn.dorvevia.station.game.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.MobileControlTPBean;
import cn.dorvevia.station.game.bean.StatisticsGameBean;
import cn.dorvevia.station.game.bean.StatisticsGameCenterBean;
import cn.dorvevia.station.game.command.GsensorCommand;
import cn.dorvevia.station.game.command.KeyCommand;
import cn.dorvevia.station.game.command.SuperCommand;
import cn.dorvevia.station.game.command.TouchCommand;
import cn.dorvevia.station.game.command.WaitCommand;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.interfaceimpl.ButtonEventImpl;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.MobileControlTPModel;
import cn.dorvevia.station.game.utils.AppUtils;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;
import cn.dorvevia.station.game.utils.SendKeyManager;

import com.welberel.station.jni.ActionParseJni;
import com.welberel.station.jni.KeyBoardParseJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lifecycle order is onCreate (which calls init), then onStart for each start request, then
 * onDestroy, which stops the worker threads and the handler looper that init created.
 */
public class GameMappingService extends Service {

    private static final String TAG = "GameMappingService";
    private static final boolean DBG = false;

    /**
     * Name of the HandlerThread whose looper MyHandler runs on; all mapped commands execute on
     * that one thread, one message at a time.
     */
    private static final String HANDLERTHREAD = "handlerThread";
    /**
     * handler的消息标志位
     */
    private static final int WHAT = 0;
    /**
     * Set once in init to the HandlerThread's looper; onDestroy quits the same looper through
     * myHandler.getLooper().
     */
    public Looper myLooper = null;
    private Context mContext;
    /**
     * Mapping for the current foreground app, keyed by the ControllerType element's type
     * attribute. It is written by GetRunActivityName and read by MyHandler, both under lock. A
     * null value means no mapping is active, so input falls through to raw key forwarding.
     */
    private HashMap<String, DevicesType> xmlMap;

    private KeyBoardParseJni keyBoardParseJni;
    /**
     * Static copy of KeyBoardParseJni.loadLibState, taken in init after the JNI object is
     * constructed.
     */
    public static boolean keyLibraryLoaded = false;
    private SendKeyManager sendKeyManager;

    private ActivityManager activityManager;
    private GetRunActivityName runActivityName;
    /**
     * Volatile because it is written by the polling thread and read on the handler thread when
     * commands execute and raw keys are forwarded.
     */
    private volatile String packageName;

    private SendHeartbeatSignal heartbeatThread;
    private DisposeKeyEvent disposeKeyEventThread;

    /**
     * Becomes true only after ConnectManager.startGame returns without throwing. On the next
     * package change this causes exitGame to be called once, and the flag is then reset.
     */
    private boolean sendZipState = false;

    /**
     * Loop condition for the polling, heartbeat and key-receive threads. onDestroy clears it, so
     * each loop exits after finishing its current pass.
     */
    private volatile boolean threadFlag = true;

    /**
     * Static flag that is true between onStart and onDestroy, so other code can check whether the
     * service is running.
     */
    public static boolean checkServiceState = false;

    //广播类
    private MyReceiver myReceiver;

    //键盘按键动作
    public static final int DEVICE_ID_NUM = 0;
    /**
     * Action codes carried in a message. MyHandler treats 1 (down) and 2 (repeat) as "Down" and 0
     * as "Up".
     */
    private static final int KEYUPNUM = 0;
    private static final int KEYDOWNNUM = 1;
    private static final int KEYREPEATNUM = 2;

    //gsensor动作
    public static final int ImitateGsensorDown = 0;//按下
    public static final int ImitateGsensorUp = 1;//抬起
    public static final int ImitateGsensorMove = 3;//移动

    /**
     * Flag for an event that comes from the phone. The button id travels in the BUTTON key instead
     * of being looked up from a keycode, and MyHandler selects controller type "0".
     */
    public static final int FROMPHONEFLAG = 2;

    public static final int FROMPHONEGSENSORFLAG = 3;

    //key
    private static final String KEYUP = "KeyUp";
    private static final String KEYDOWN = "KeyDown";
    private static final String WAIT = "Wait";

    //手机端发送过来的数据
    public static final String KEYCOADE = "keyCode";
    public static final String ACTION = "action";
    public static final String TYPE = "type";
    public static final String DEVICE_ID = "device_id";
    public static final String FLAG = "flag";
    public static final String BUTTON = "button";

    /**
     * MyHandler consults the XML mapping only when a message's type equals this value. Any other
     * type goes straight to raw key forwarding.
     */
    public static final int TYPENUM = 1;

    //传感器
    private SensorManager sensorManager;
    private Sensor mSensor_Accelerometer;

    /**
     * Values of the flag field that select the lookup table: 0 uses keyboardMap and 1 uses
     * gsensorMap.
     */
    private static final int KEYBOARDFLAG = 0;
    private static final int GSENSORFLAG = 1;

    private MyHandler myHandler;

    /**
     * Polling interval of GetRunActivityName, in milliseconds.
     */
    private static final long SLEEP = 500;

    /**
     * Guards the handoff of xmlMap between the polling thread and the handler thread.
     */
    private static final Object lock = new Object();
    private String versionName;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        init();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        checkServiceState = true;

        //注册广播, 再次启动时不重复注册
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("cn.dorvevia.station.game.stopService");
            registerReceiver(myReceiver,mFilter);
        }
    }

    private String brand;
    private String model;
    @SuppressWarnings("deprecation")
    private void init() {

        mContext =getApplicationContext();

        brand = Build.BRAND; //手机的品牌
        model = Build.MODEL; //手机的型号
        versionName = AppUtils.gainVersionName(mContext);
        // A null or empty version becomes "NONE", which is the value sent in game-centre
        // statistics.
        if (versionName == null || "".equals(versionName)) {
            versionName = "NONE";
        }

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        HandlerThread handlerThread = new HandlerThread(HANDLERTHREAD);
        handlerThread.start();
        myLooper = handlerThread.getLooper();

        myHandler = new MyHandler(myLooper);

        //接口类
        if(myHandler != null) {
            // Publishes a ButtonEventImpl wrapping this handler under Common.buttonEventImplLock,
            // so other components can reach it.
            synchronized (Common.buttonEventImplLock) {
                Common.buttonEventImpl = new ButtonEventImpl(myHandler);
            }
        }

        runActivityName = new GetRunActivityName();
        runActivityName.start();

        keyBoardParseJni = new KeyBoardParseJni();
        // loadLibState is read only after the JNI object exists; the same flag tells
        // SendKeyManager whether the native key library can be used.
        keyLibraryLoaded = KeyBoardParseJni.loadLibState;
        sendKeyManager = new SendKeyManager(keyLibraryLoaded, keyBoardParseJni, mContext);

        if (keyLibraryLoaded) {

            LOG.d(DBG,TAG,"loadLibrary success");

            //返回0时启动心跳线程和键盘事件接收线程
            int value = keyBoardParseJni.getProperty();
            LOG.d(DBG,TAG,"return getProperty(): " + value);
            if (value == 0) {
                heartbeatThread = new SendHeartbeatSignal();
                heartbeatThread.start();
                disposeKeyEventThread = new DisposeKeyEvent();
                disposeKeyEventThread.start();
            }
        }

        //Gsensor初始化内置的库文件
        boolean initSensorState = false;
        // Both a false return from startJavaCom and an exception leave initSensorState false. In
        // that case no listener is registered and sensorManager stays null, which onDestroy
        // checks.
        try {
            if (ActionParseJni.loadStatus) {
                initSensorState = ActionParseJni.startJavaCom();
            }
        } catch (Exception e) {
            e.printStackTrace();
            initSensorState = false;
            LOG.d(DBG,TAG,"call GsensroLibrary native startJavaCom() method error!");
        }

        if (initSensorState) {
            LOG.d(DBG, TAG, "初始化Gsensor的so文件成功");
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor_Accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); //加速度传感器
            //监听这个传感器
            sensorManager.registerListener(sensorEventListener, mSensor_Accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            LOG.d(DBG, TAG, "初始化Gsensor的so文件失败");
        }
    }

    /**
     * Packs one input event into a Bundle and posts it to myHandler, so all mapping work is
     * serialized on the handler thread. Example: a native key-down for scancode 105 arrives as
     * keycode 105, action 1, button null, flag 0.
     */
    public void sendMessageMethod(int keycode,int action,String button,int type,int device_id,int flag) {

        //将key解析完之后,发送消息给handler
        Message message =  new Message();
        Bundle bundle = new Bundle();

        bundle.putInt(KEYCOADE, keycode);
        bundle.putInt(ACTION, action);
        bundle.putString(BUTTON, button);
        bundle.putInt(TYPE, type);
        bundle.putInt(DEVICE_ID, device_id);
        bundle.putInt(FLAG, flag);

        message.setData(bundle);
        message.what = WHAT;
        myHandler.sendMessage(message);
    }

    /**
     * Builds ControllerType[type] > Button[id] > child element name > ordered command list from
     * the XML. Command elements whose action attribute is not recognized are skipped. Any
     * exception, including malformed XML, makes the method return null rather than a partial map.
     */
    public HashMap<String, DevicesType> parserXml(InputStream gameXml) {
        Document doc;
        HashMap<String, DevicesType> map = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            doc = builder.parse(gameXml);

            // 全部getElementsByTagName("ControllerType") 确定几种控制者类型
            NodeList controllertypes = doc.getElementsByTagName("ControllerType");
            map = new HashMap<String, DevicesType>();
            //1.区别几种controllerType
            for (int i = 0; i < controllertypes.getLength(); i++) {

                Log.i("nie", controllertypes.getLength() + "");

                Element element = (Element) controllertypes.item(i);

                //2.获取controllerType下面所有的buttons 确定button
                NodeList child_btns = element.getElementsByTagName("Button");
                HashMap<String, Button> buttons = new HashMap<String, Button>();
                //所有的controllerType都具有的子button元素
                for (int j = 0; j < child_btns.getLength(); j++) {
                    Element child_btn = (Element) child_btns.item(j);
                    // button的子节点
                    NodeList child_downOrUps = child_btn.getChildNodes();
                    // Keyed by the node name of each child element of the Button. MyHandler looks
                    // up "Down" and "Up", so those names must match exactly.
                    HashMap<String, ControllerType> controllerTypes = new HashMap<String, ControllerType>();
                    // 分别针对 down Up
                    for (int x = 0; x < child_downOrUps.getLength(); x++) {
                        //跳过文本节点
                        if (child_downOrUps.item(x).getNodeType() != Node.TEXT_NODE) {
                            NodeList child_commands = child_downOrUps.item(x).getChildNodes();
                            ArrayList<SuperCommand> commands = new ArrayList<SuperCommand>();
                            // 4.针对每一个child_command创建一个具体的对象
                            for (int y = 0; y < child_commands.getLength(); y++) {
                                // Only text nodes are filtered out; every other child is cast to
                                // Element. A comment or processing instruction here makes the cast
                                // throw, and the whole parse returns null.
                                if (child_commands.item(y).getNodeType() != Node.TEXT_NODE) {
                                    Element e = (Element) child_commands.item(y);
                                    String action = e.getAttribute("action");
                                    // A missing attribute yields an empty string from
                                    // getAttribute, not null, so command fields are never null
                                    // here.
                                    if (KEYDOWN.equals(action) || KEYUP.equals(action)) {
                                        //按下 或者 弹起
                                        KeyCommand keyCommand = new KeyCommand(mContext, sendKeyManager);
                                        keyCommand.action = action;
                                        keyCommand.extend = e.getAttribute("extend");
                                        keyCommand.key = e.getAttribute("key");
                                        commands.add(keyCommand);
                                    } else if ("GsDown".equals(action) || "GsMove".equals(action) || "GsUp".equals(action)) {
                                        //gsensor
                                        GsensorCommand gsensorCommand = new GsensorCommand();
                                        gsensorCommand.action = action;
                                        gsensorCommand.gx = e.getAttribute("gx");
                                        gsensorCommand.gy = e.getAttribute("gy");
                                        commands.add(gsensorCommand);
                                    } else if (WAIT.equals(action)) {
                                        // Wait
                                        WaitCommand waitCommand = new WaitCommand();
                                        // The time attribute is stored as an unparsed string; it
                                        // is not interpreted in this file.
                                        waitCommand.time = e.getAttribute("time");
                                        commands.add(waitCommand);
                                    } else if ("TouchDown".equals(action) || "TouchUp".equals(action)) {
                                        //touch
                                        TouchCommand touchCommand = new TouchCommand();
                                        touchCommand.action = action;
                                        touchCommand.gx = e.getAttribute("gx");
                                        touchCommand.gy = e.getAttribute("gy");
                                        commands.add(touchCommand);
                                    }

                                }
                            }
                            Log.i("Xpath2Activity", child_downOrUps.item(x).getNodeName() + "commands:" + commands.size());
                            ControllerType controller = new ControllerType(commands);
                            // If the same child element name appears twice, the later command list
                            // replaces the earlier one.
                            controllerTypes.put(child_downOrUps.item(x).getNodeName(), controller);
                        }


                    }
                    Log.i("Xpath2Activity", "controllerType:" + controllerTypes.size());
                    Button button = new Button(controllerTypes);
                    // A Button without an id attribute is stored under the empty-string key, which
                    // MyHandler never looks up because it rejects empty button ids.
                    buttons.put(child_btn.getAttribute("id"), button);
                }
                Log.i("Xpath2Activity", "button:" + buttons.size());
                DevicesType devicesType = new DevicesType(buttons);
                // Entries are keyed by the type attribute; a duplicate type replaces the earlier
                // device entry.
                map.put(element.getAttribute("type"), devicesType);

            }


        } catch (Exception e) {
            // Setting the result to null ensures callers never receive a partially filled map. A
            // null map stored in xmlMap makes every event fall back to raw forwarding.
            e.printStackTrace();
            map = null;
        }


        return map;
    }

    @Override
    public void onDestroy() {
        LOG.d(DBG, TAG, "onDestroy");

        unregisterReceiver(myReceiver);

        //断开连接
        ConnectManager.diconnectDevices();

        checkServiceState = false;
        threadFlag = false;

        //清除所有的未处理的事件,
        myHandler.removeMessages(WHAT);

        //释放looper
        myHandler.getLooper().quit();

        //释放传感器
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }

        //释放Gsensor的链接库
        boolean state = false;
        try {
            if (ActionParseJni.loadStatus) {
                // endJavaCom is called only if the library loaded, mirroring startJavaCom in init.
                state = ActionParseJni.endJavaCom();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.d(DBG,TAG,"call GsensroLibrary native endJavaCom() method error!");
            state = false;
        }
        if (state) {
            LOG.d(DBG, TAG, "释放Gsensor的链接库成功");
        } else {
            LOG.d(DBG, TAG, "释放Gsensor的链接库失败");
        }
        super.onDestroy();
    }

    /**
     * Last non-zero gesture code received; it is used only to log when the recognized gesture
     * changes.
     */
    private int gsensorType = -1;
    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // An accelerometer event carries three values (x, y, z), and these are passed together
            // to the native recognizer.
            float tempX = event.values[0];
            float tempY = event.values[1];
            float tempZ = event.values[2];
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                int type = 0;
                try {
                    if (ActionParseJni.loadStatus) {
                        // The native recognizer returns a gesture code, where 0 means no gesture.
                        // Codes 1 to 14 are the keys that gsensorMap translates to button ids.
                        type = ActionParseJni.actionRecognition(tempX, tempY, tempZ);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.d(DBG, TAG, "call GsensroLibrary native actionRecognition() method error!");
                    type = 0;
                }

                // Because only non-zero codes are sent, the 0 entry in gsensorMap is never reached
                // from this listener.
                if (type != 0) {
                    if (gsensorType != type) {
                        LOG.d(DBG, TAG, "Gsensor type : " + type);
                        gsensorType = type;
                    }
                    // The gesture code travels as keycode, and GSENSORFLAG (1) as action, which
                    // equals KEYDOWNNUM so the "Down" commands run. Example: code 3 maps through
                    // gsensorMap to "400014" and is looked up under controller type "1".
                    // KEYBOARDFLAG (0) fills the device_id slot.
                    sendMessageMethod(type,GSENSORFLAG,null,TYPENUM,KEYBOARDFLAG,GSENSORFLAG);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * One entry per ControllerType element: a map from Button id attribute to Button.
     */
    public class DevicesType {
        public HashMap<String, Button> map;

        public DevicesType(HashMap<String, Button> map) {
            super();
            this.map = map;
        }

    }

    /**
     * A map from the child element name under a Button (such as "Down" or "Up") to its command
     * list.
     */
    public class Button {
        public HashMap<String, ControllerType> controllerTypes;

        public Button(HashMap<String, ControllerType> controllerTypes) {
            super();
            this.controllerTypes = controllerTypes;
        }


    }

    /**
     * Ordered command list that MyHandler executes front to back for a single button event.
     */
    public class ControllerType {
        public ArrayList<SuperCommand> cmds;

        public ControllerType(ArrayList<SuperCommand> cmds) {
            super();
            this.cmds = cmds;
        }
    }

    /**
     * 处理键盘、Gsensor以及手机端发送过来的按键消息
     */
    private class MyHandler extends Handler {

        /**
         * Per-message snapshot of xmlMap, taken under lock so the polling thread can swap the
         * mapping between messages.
         */
        HashMap<String, DevicesType> mapChild = null;

        /**
         * Controller type key ("1" or "0") selected by the message's flag before the lookup in
         * mapChild.
         */
        String controllerType = null;
        boolean moveDownOrUp = false;
        float gsensorMx = 0.0F;
        float gsensorMy = 0.0F;

        public MyHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {
                Bundle bundle = msg.getData();
                int keycode = bundle.getInt(KEYCOADE);
                int action = bundle.getInt(ACTION);
                String fromPhoneButtonId = bundle.getString(BUTTON);
                int type = bundle.getInt(TYPE);
                int device_id = bundle.getInt(DEVICE_ID);
                int flag = bundle.getInt(FLAG);

                String downOrUp = null;

                // Any action other than 0, 1 or 2 leaves downOrUp null. The lookup then finds no
                // command list, and the exception path forwards the raw key.
                if (action == KEYDOWNNUM || action == KEYREPEATNUM) {
                    downOrUp =  "Down";
                }
                if (action == KEYUPNUM) {
                    downOrUp =  "Up";
                }

                synchronized (lock) {
                    mapChild = xmlMap;
                }
                String buttonId = null;

                // keyboardMap covers six scancodes. Any other scancode gives a null buttonId and
                // goes straight to raw forwarding.
                if (flag == KEYBOARDFLAG) {
                    buttonId = keyboardMap.get(keycode);
                    controllerType = "1";
                }
                if (flag == GSENSORFLAG) {
                    buttonId = gsensorMap.get(keycode);
                    controllerType = "1";
                }

                if (flag == FROMPHONEFLAG) {
                    //来自手机的控制事件
                    if (fromPhoneButtonId != null && !"".equals(fromPhoneButtonId)) {
                        buttonId = fromPhoneButtonId;
                        controllerType = "0";
                    }
                }

                // Mapping is attempted only with a button id, a non-empty mapping for the current
                // app, and type 1.
                if (buttonId != null && !"".equals(buttonId) && 
                        mapChild != null && mapChild.size() > 0 && 
                        type == TYPENUM) {

                    try{
                        // Lookups are chained without null checks. A missing controller type,
                        // button id or Down/Up entry throws a NullPointerException, which the
                        // catch below turns into the fallback behaviour.
                        DevicesType devicesType = mapChild.get(controllerType);
                        Button button = devicesType.map.get(buttonId);
                        ControllerType controllerTypes = button.controllerTypes.get(downOrUp);

                        List<SuperCommand> commands = controllerTypes.cmds;
                        if (commands !=  null && commands.size() > 0) {
                            LOG.d(DBG,TAG,"--------------------------------开始处理一个button事件 -----------------------");

                            for (SuperCommand cmd : commands) {
                                // Each command receives the device id and the package name current
                                // at execution time.
                                cmd.execute(device_id, packageName);
                            }
                            LOG.d(DBG,TAG,"------------------------------处理完成一个button的事件----------------------------");
                        }
                    } catch (Exception e) {
                        // This catch also receives exceptions thrown by execute. Gsensor events
                        // are dropped, while key events with a non-negative keycode are sent on
                        // unchanged.
                        if (flag == GSENSORFLAG) {
                            LOG.d(DBG, TAG,"Gsensor 动作不存在. 忽略此事件");
                        } else {
                            if (keycode >= 0) {
                                LOG.d(DBG, TAG,"该应用程序在xml文件中不对应buttonid,向下发送原有的键盘事件  keycode为: " + keycode + "  action为: " + action);
                                sendKeyManager.sendKeyInfoMethod(keycode, action, type, device_id, packageName);
                            }
                        }
                    }
                } else {
                    // No usable mapping exists: gsensor events are ignored and key events are
                    // forwarded as they arrived.
                    if (flag == GSENSORFLAG) {
                        LOG.d(DBG,TAG,"该应用程序不支持Gsensor事件,忽略此事件");
                    } else {
                        if (keycode >= 0) {
                            LOG.d(DBG, TAG, "该应用程序不需要键盘事件的解析,向下发送原有的键盘事件  keycode为: " + keycode + "  action为: " + action);
                            sendKeyManager.sendKeyInfoMethod(keycode, action, type, device_id, packageName);
                        }
                    }
                }
            } else {
                LOG.d(DBG,TAG,"处理键盘事件的消息队列为空");
            }
        }
    }

    /**
     * 监测当前应用程序
     */
    private class GetRunActivityName extends Thread{
        private long updateTime;
        String packageNameState = null;
        @Override
        public void run() {

            while(threadFlag){

                // Reads the package of the top activity of the most recent running task.
                packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                // packageNameState starts as null, so the first pass always counts as a change and
                // loads a mapping.
                if (packageNameState == null || !packageName.equals(packageNameState)) {

                    LOG.d(DBG, TAG, "当前运行的应用包名为:  " + packageName);
                    //将可能存在的上一款应用信息清空
                    synchronized (lock) {
                        // The old mapping is cleared before the new one loads, so events arriving
                        // meanwhile are forwarded raw instead of using the previous app's mapping.
                        xmlMap = null;
                    }
                    //统计代码
                    if(Common.USERBEAN != null) {
                        if (Common.statisticsHandler != null) {


                            // Leaving the game centre (the previous package equals
                            // Common.PACKAGENAME) posts message 601 with type 20 alongside the
                            // close log. It also posts one 602 message with type 10 for each game
                            // entry matching the newly shown package.
                            if (Common.PACKAGENAME.equals(packageNameState)) {
                                Message gameCenterMsg;
                                Bundle gameCenterBundle;
                                StatisticsGameCenterBean centerBean;
                                gameCenterMsg = new Message();
                                gameCenterBundle = new Bundle();
                                centerBean = new StatisticsGameCenterBean();

                                gameCenterMsg.what = 601;
                                centerBean.userName = Common.USERBEAN.getUserName();
                                centerBean.versionName = versionName;
                                centerBean.type = 20;

                                centerBean.brand = brand;
                                centerBean.model = model;

                                //统计游戏大厅
                                gameCenterBundle.putParcelable("GAMECENTERINFO_FLAG", centerBean);
                                gameCenterMsg.setData(gameCenterBundle);
                                LOG.d(DBG, TAG, "统计大厅关闭");
                                Common.statisticsHandler.sendMessage(gameCenterMsg);


                                //加入统计游戏
                                List<GameListBeanAll> gameListBeanAlls = GameListModel.getGameListByPackageName(mContext, packageName);
                                if (gameListBeanAlls != null && gameListBeanAlls.size() > 0) {
                                    for (GameListBeanAll gameListBeanAll : gameListBeanAlls) {
                                        Message gameMsg = new Message();
                                        Bundle gameBundle = new Bundle();

                                        gameMsg.what = 602;
                                        StatisticsGameBean gameBean = new StatisticsGameBean();
                                        gameBean.gameName = gameListBeanAll.getName();
                                        gameBean.gameId = gameListBeanAll.getId() + "";
                                        gameBean.userName = Common.USERBEAN.getUserName();
                                        gameBean.brand = brand;
                                        gameBean.model = model;

                                        gameBean.type = 10;
                                        gameBundle.putParcelable("GAMEINFO_FLAG", gameBean);
                                        gameMsg.setData(gameBundle);
                                        Common.statisticsHandler.sendMessage(gameMsg);
                                    }
                                }
                            }

                            // Entering the game centre posts 601 with type 10 alongside the start
                            // log. It also posts 602 with type 20 for each game entry matching the
                            // package that was just left.
                            if (Common.PACKAGENAME.equals(packageName)) {
                                Message gameCenterMsg;
                                Bundle gameCenterBundle;
                                gameCenterMsg = new Message();
                                gameCenterBundle = new Bundle();

                                gameCenterMsg.what = 601;
                                StatisticsGameCenterBean centerBean = new StatisticsGameCenterBean();
                                centerBean.userName = Common.USERBEAN.getUserName();
                                centerBean.versionName = versionName;
                                centerBean.type = 10;

                                centerBean.brand = brand;
                                centerBean.model = model;

                                //统计游戏大厅
                                gameCenterBundle.putParcelable("GAMECENTERINFO_FLAG", centerBean);
                                gameCenterMsg.setData(gameCenterBundle);
                                LOG.d(DBG, TAG, "统计大厅启动");
                                Common.statisticsHandler.sendMessage(gameCenterMsg);

                                //统计软件启动后为false
                                Common.isOpenGameCenter = false;

                                // packageNameState still holds the previous package here, which is
                                // why it is updated only after the statistics block.
                                List<GameListBeanAll> gameListBeanAlls = GameListModel.getGameListByPackageName(mContext, packageNameState);
                                if (gameListBeanAlls != null && gameListBeanAlls.size() > 0) {
                                    for (GameListBeanAll gameListBeanAll : gameListBeanAlls) {
                                        Message gameMsg = new Message();
                                        Bundle gameBundle = new Bundle();
                                        gameMsg.what = 602;
                                        StatisticsGameBean gameBean = new StatisticsGameBean();
                                        gameBean.gameName = gameListBeanAll.getName();
                                        gameBean.gameId = gameListBeanAll.getId() + "";
                                        gameBean.userName = Common.USERBEAN.getUserName();
                                        gameBean.brand = brand;
                                        gameBean.model = model;

                                        gameBean.type = 20;
                                        gameBundle.putParcelable("GAMEINFO_FLAG", gameBean);
                                        gameMsg.setData(gameBundle);
                                        Common.statisticsHandler.sendMessage(gameMsg);
                                    }
                                }
                            }

                        }
                    }

                    // Recorded before the session and mapping steps, so a failure below does not
                    // repeat this change on the next poll.
                    packageNameState = packageName;

                    // Any package change after a successful startGame ends that session once,
                    // including a switch from one mapped game straight to another.
                    if (sendZipState) {
                        //遥控器发送Zip包数据之后,只要是退出了游戏大厅或者切换了当前的应用程序
                        ConnectManager.exitGame();
                        LOG.d(DBG, TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>Game out<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                        sendZipState = false;
                    }

                    GameListBeanAll games = GameListModel.getGameByPackageName(packageName, mContext);
                    if (games != null) {

                        int operationType = games.getOperationtype();

                        // If no phone-control entry exists for the operation type, updateTime
                        // becomes 0, which formats as the epoch instant.
                        MobileControlTPBean mBean = MobileControlTPModel.getEntityByID(mContext, operationType);
                        if (mBean != null) {
                            updateTime = mBean.getUpdatetime();
                        } else {
                            LOG.d(DBG, TAG, "id为: " + operationType + " 的手机操作内容不存在");
                            updateTime = 0;
                        }

                        try {

                            Date date = new Date(updateTime);
                            // The pattern yields a 17-character stamp with a 12-hour hour field.
                            // The zip path is the root plus the operation type, for example
                            // SAVEZIP_ROOT_PATH + "7.zip" for type 7.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
                            String time = sdf.format(date);
                            ConnectManager.startGame(Common.SAVEZIP_ROOT_PATH + operationType + ".zip", operationType, time);

                            LOG.d(DBG, TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>发送zip包数据到手机端<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                            sendZipState = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // The storage copy takes precedence. Assets are tried only when this file does
                    // not exist; for package com.x that means SAVEXML_ROOT_PATH + "com.x.xml",
                    // then assets "xml/com.x.xml".
                    File file = new File(Common.SAVEXML_ROOT_PATH + packageName + ".xml");
                    try {
                        FileInputStream in = new FileInputStream(file);
                        if (in != null) {

                            // A null parse result is stored as well, leaving the app with no
                            // mapping.
                            HashMap<String, DevicesType> mapChild = parserXml(in);
                            in.close();

                            synchronized (lock) {
                                xmlMap = mapChild;
                                LOG.d(DBG, TAG, "文件在SDCard目录下,解析好了xml 大小: " + (xmlMap != null ? xmlMap.size() : 0));
                            }
                        }
                    } catch (FileNotFoundException e) {
                        LOG.d(DBG, TAG, "当前运行的应用包名为: " + packageName + " ,该程序在sd卡目录下不对应xml文件");

                        //从assets目录读取xml文件
                        try {
                            InputStream in = getAssets().open("xml/" + packageName + ".xml");
                            if (in != null) {

                                HashMap<String, DevicesType> mapChild = parserXml(in);
                                in.close();

                                synchronized (lock) {
                                    xmlMap = mapChild;
                                    LOG.d(DBG, TAG, "文件在assets目录下,解析好了xml 大小: " + (xmlMap != null ? xmlMap.size() : 0));
                                }

                            }
                        } catch (IOException e1) {
                            // When neither location has a file, xmlMap stays null from the
                            // clearing step, so all input for this app is forwarded raw.
                            e1.printStackTrace();
                            LOG.d(DBG, TAG, "当前运行的应用包名为: " + packageName + " ,该程序在assets目录下不对应xml文件" + ".并且 xmlMap " +
                                    "的信息清空了");
                        }
                    } catch (IOException e) {
                        // Other I/O failures also leave xmlMap null, because it is assigned only
                        // after the stream closes.
                        e.printStackTrace();
                    }
                }

                try {
                    // The sleep runs on every pass, whether or not the package changed.
                    Thread.sleep(SLEEP);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 广播类,接收到停止服务的广播后停止本服务
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //停止服务
            stopSelf();
        }
    }

    /**
     * 发送心跳包信号
     */
    private class SendHeartbeatSignal extends Thread {

        /**
         * Used only to log the interval between heartbeats; the first logged interval is measured
         * from 0.
         */
        public long lastTime = 0;
        @Override
        public void run() {

            while (threadFlag){

                long startTime = System.currentTimeMillis();
                LOG.d(DBG,TAG,"向底层发送心跳信号的间隔为: " + (startTime - lastTime) + " 毫秒");
                lastTime = startTime;

                int sendState = keyBoardParseJni.sendHeartBeat();
                long endTime = System.currentTimeMillis();

                // A return value of 0 is treated as success; any other value is only logged.
                if (sendState == 0) {
                    LOG.d(DBG,TAG,"向底层发送心跳信号成功,耗时 : " + (endTime -startTime) + " 毫秒");
                } else {
                    LOG.d(DBG,TAG,"向底层发送心跳信号不成功");
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接收键盘事件的线程
     */
    private class DisposeKeyEvent extends Thread {
        @Override
        public void run() {

            while (threadFlag) {
                LOG.d(DBG,TAG, "进入了获取键盘信息的线程");
                KeyBoardParseJni.KeyInfo keyInfo = keyBoardParseJni.recvKeyInfo();
                LOG.d(DBG,TAG, "获取键盘信息完成,得到keyInfo.");

                if (keyInfo != null) {
                    // The scancode is passed as the keycode, so keyboardMap keys and raw
                    // forwarding both use scancodes.
                    sendMessageMethod(keyInfo.scancode, keyInfo.action, null, keyInfo.type,keyInfo.device_id,KEYBOARDFLAG);
                    LOG.d(DBG,TAG,"从底层获取到的keyInfo不为空,keycode为: " + keyInfo.scancode + "  action为: " + keyInfo.action
                            + " type: " + keyInfo.type + " device_id: " + keyInfo.device_id);
                } else {
                    LOG.d(DBG,TAG,"底层返回的键盘信息为空");
                }
            }
        }
    }


    /**
     *  key: keycode         value: button对应的ID值(buttonid)
     *  电视端发送过来的ID一定是唯一的
     */
    Map<Integer,String> keyboardMap = new HashMap<Integer, String>() {
        // Declared because the anonymous subclass inherits HashMap's Serializable.
        private static final long serialVersionUID = 1L;

        {
            put(105,"400010");//方向左
            put(106,"400011");//方向右
            put(103,"400008");//方向上
            put(108,"400009");//方向下
            put(28,"400001"); // 为enter回车
            put(125,"400002");//方向选择
        }
    };
    /**
     * Gesture code from ActionParseJni.actionRecognition to button id. The entry for 0 is never
     * used, because the sensor listener posts only non-zero codes.
     */
    Map<Integer,String> gsensorMap = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(0,"toBeDefine"); //未定义
            put(1,"400012");//向左摇
            put(2,"400013");//向右摇
            put(3,"400014");//向左侧倾
            put(4,"400015");//向右侧倾
            put(5,"400016");//向上侧倾
            put(6,"400017");//向下侧倾
            put(7,"400018");//向后的单次移动
            put(8,"400019");//向前的单次移动
            put(9,"400020");//上下晃
            put(10,"400021");//左右晃
            put(11,"400022");//上一下
            put(12,"400023");//下一下
            put(13,"400024");//向左拍
            put(14,"400025");//向右拍
        }
    };
}
