/*
 * Lets a user who signed in through QQ or WeChat, with the openid passed in the intent, bind a
 * phone number by requesting an SMS code and then submitting it. Requesting a code starts a
 * one-second Timer whose task posts the current `what` value to the main-thread handler. The same
 * ticks first drive the resend countdown on the code button and later the coupon dialog and the
 * closing delay. The first SMS request decides, through isRegist, whether the bind button calls
 * the register request (toRegist) or the login request (isBinded). Both paths store the returned
 * member id and profile values through SHPUtils, close the activities in CommonConfig.activityList
 * and broadcast "villageischange". Registration then asks for a coupon before moving on to
 * BindingLocationActivity.
 */
package com.dralezo.qinlaile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectStatuUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the code button and the bind button are both handled by onClick; initEvent wires them.
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener  {
    
    private EditText userNameEdit;
    private EditText userPhoneEdit;
    private EditText checkCodeEdit;
    private TextView getCheckBtn;
    private TextView registBtn;
    private Context context;
    /**
     * True while the resend countdown runs; onClick sends no code request while it is set.
     */
    private boolean isCountingDown;
    private Timer timer;
    /**
     * Seconds left on the resend countdown; setUnClick resets it to 60 and handler ticks decrement
     * it.
     */
    private int seconds;
    /**
     * Selects what each timer tick does in the handler: 1 counts down the code button, 2 counts
     * down the coupon dialog, 3 counts down to leaving the screen. It is written on the main
     * thread and read by the task on the timer thread.
     */
    protected int what = 1;
    private String openId;
    private String name;
    private String userHeadPath;
    /**
     * Sign-in source from the "type" extra, default 0; 1 sends the openid under the QQ key, any
     * other value under the WeChat key.
     */
    private int type;
    /**
     * Used only for the extra progress dialog of the login request; connect holds the dialog shown
     * when the bind button is pressed.
     */
    private ConnectUtil connnectUtil;
    private ConnectUtil connect;
    private Dialog couponDialog;
    private MyTimerTask mTimerTask;
    /**
     * Ticks left before the coupon dialog closes; initDialog sets it to 6.
     */
    private int dialogTime;
    /**
     * Ticks left after the dialog closes before finishActivity runs; initDialog sets it to 1.
     */
    private int dissmissTime;
    private boolean connectStatu;
    /**
     * Set once the register-side SMS request returns a code other than 10000; from then on the
     * bind button uses the login request instead of registration.
     */
    private boolean isRegist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone);
        InitTopView.initTop("绑定手机", this);
        // The application context is kept for toasts and preference writes inside network
        // callbacks.
        context=getApplicationContext();
        connect = new ConnectUtil();
        connnectUtil=new ConnectUtil();
        // The extras carry the third-party sign-in result: "id" is the openid sent with the bind
        // request, "name" prefills the name field and "userHead" is the avatar shown here and
        // later stored on registration.
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        openId = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        userHeadPath = intent.getStringExtra("userHead");
        initView();
    }
    public void initView(){
        userNameEdit = (EditText) findViewById(R.id.username);
        ImageView head=(ImageView) findViewById(R.id.userhead);
        MyApplication.getInstance().mImageLoader.display(head, userHeadPath, false);
        userNameEdit.setText(name);
        userPhoneEdit = (EditText) findViewById(R.id.userphonenumber);
        checkCodeEdit = (EditText) findViewById(R.id.checkcode);
        getCheckBtn = (TextView) findViewById(R.id.getcheckcode_btn);
        registBtn = (TextView) findViewById(R.id.regist_btn);
        initEvent();
    }
    private void initEvent() {
        getCheckBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
    }
    /**
     * Locks the code button and starts the 60-second countdown. A new Timer is created on each
     * call, and any earlier task is cancelled first so that one task posts ticks; the first tick
     * comes after one second.
     */
    private void setUnClick() {
        getCheckBtn.setTag("0");// 设置是否可点击 0 不可点击     1可以点击
        isCountingDown=true;
        seconds = 60;// 定义倒计时的时间
        getCheckBtn.setText("重新获取("+seconds+")");
        // A daemon timer, so it does not keep the process alive on its own.
        timer = new Timer(true);
        if (mTimerTask != null) {
            mTimerTask.cancel(); // 将原任务从队列中移除
        }
        mTimerTask = new MyTimerTask();
        timer.schedule(mTimerTask, 1000, 1000);// 每隔一秒执行一次里面的run方法
    }
    /**
     * Created on the main thread with the activity, so ticks posted from the timer thread are
     * handled on the UI thread, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Starting from 60, the label counts 59, 58 … 1, and the tick after 1 restores the
                // button, so the lock lasts about 60 seconds. The task keeps firing afterwards and
                // re-applies this reset on every later tick until what changes.
                if (seconds > 1) {
                    seconds--;
                    getCheckBtn.setText("重新获取(" + seconds + ")");
                }else{
                    getCheckBtn.setTag("1");
                    isCountingDown=false;
                    getCheckBtn.setText("获取验证码");
                }
            break;
            case 2:
                // With dialogTime at 6, the dialog closes on the sixth tick after getCoupon
                // switches what to 2, and the mode then moves to 3.
                dialogTime--;
                if(dialogTime <= 0){
                    couponDialog.dismiss();
                    what = 3;
                }
            break;
            case 3:
                // dissmissTime is 1, so the next tick stops the task and the timer before
                // finishActivity. That makes about seven seconds from showing the dialog to
                // leaving the screen.
                dissmissTime--;
                if(dissmissTime <=0 ){
                    if (mTimerTask != null) {
                        mTimerTask.cancel(); // 将原任务从队列中移除
                        mTimerTask = null;
                      }
                      if(timer != null){
                          timer.cancel();
                          timer = null;
                      }
                      finishActivity();
                }
            break;
            default:
                break;
            }
        }
    };
    
    /**
     * Both branches first check connectivity; a true result from ConnectStatuUtil.toJudgeConntion
     * aborts with the no-network toast.
     */
    @Override
    public void onClick(View v) {
        String phoneName;
        switch (v.getId()) {
            case R.id.getcheckcode_btn:
                connectStatu = ConnectStatuUtil.toJudgeConntion();
                if(connectStatu){
                    ToastUtil.mackToastSHORT("无法连接网络，请检测", this);
                    return;
                }
                phoneName = userPhoneEdit.getText().toString().trim();
                if("".equals(phoneName)) {
                    ToastUtil.mackToastSHORT("请输入手机号码", this);
                    return;
                }
                // checkAccount returns null when the number is accepted and otherwise returns the
                // message to show.
                String checkAccountResult=CheckStringUtil.checkAccount(phoneName);
                if(checkAccountResult != null){
                    ToastUtil.mackToastSHORT(checkAccountResult, this);
                    return;
                }
                if ("".equals(phoneName)) {
                    ToastUtil.mackToastSHORT("电话号码不能为空", this);
                    return;
                }
                // While the countdown runs, repeated taps send nothing. The countdown starts
                // before the request, so it keeps running even if the request fails.
                if(!isCountingDown){
                    setUnClick();
                    toGetCheckCode(phoneName);
                }
            break;
            case R.id.regist_btn:
                connectStatu = ConnectStatuUtil.toJudgeConntion();
                if(connectStatu){
                    ToastUtil.mackToastSHORT("无法连接网络，请检测", this);
                    return;
                }
                String userName=userNameEdit.getText().toString().trim();
                String phoneNum=userPhoneEdit.getText().toString().trim();
                String checkCode=checkCodeEdit.getText().toString().trim();
                // The fields are checked in the order name, phone, code, and the first empty one
                // stops the bind with its toast.
                if("".equals(userName)||userName==null){
                    ToastUtil.mackToastSHORT("姓名不能为空！", this);
                    return;
                }
                if("".equals(phoneNum)||phoneNum==null){
                    ToastUtil.mackToastSHORT("手机号不能为空！", this);
                    return;
                }
                if("".equals(checkCode)||checkCode==null){
                    ToastUtil.mackToastSHORT("验证码不能为空！", this);
                    return;
                }
                // The progress dialog is shown before either request, and each request's callbacks
                // dismiss it.
                connect.showProgressDialog(this, "正在为您绑定", 0);
                // Only a register-side SMS request that returns another code sets isRegist, so the
                // path taken depends on the code requests made on this screen.
                if(isRegist){
                    isBinded( phoneNum, checkCode);
                }else{
                    toRegist( userName, phoneNum, checkCode);
                }
            break;
        }
    }
    /**
     * Registers a new member bound to the openid, using the name, phone and SMS code. The params
     * first pass through ConnectUtil.setDataDidAndMd5 and are sent by a direct HttpUtils POST to
     * the register endpoint. The server message is toasted whatever the code; only code 10000
     * stores the member data and continues to getCoupon.
     */
    private void toRegist(final String userName, final String phoneNum,
            String checkCode) {
        
        RequestParams params = new RequestParams();
        params = ConnectUtil.setDataDidAndMd5(params, this);
        params.addBodyParameter("mobile", phoneNum);
        
        params.addBodyParameter("name", userName);
        params.addBodyParameter("code", checkCode);
        params.addBodyParameter("clientid", SHPUtils.getParame(this,
                "clientid"));
        params.addBodyParameter("app_id", "5");
        params.addBodyParameter("version_id", SHPUtils.getParame(this,
                "version_code"));
        params.addBodyParameter("version_mini", SHPUtils.getParame(this,
                "version_name"));
        if(type==1){
            params.addBodyParameter("app_qq_openid", openId);
        }else{
            params.addBodyParameter("app_wx_openid", openId);
        }
        //获取HttpUtils实例
        HttpUtils mHttpUtils=new HttpUtils(); 
        //发送请求
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/App/register.html?act=bindMobile", params, 
                new RequestCallBack<String>() {
            //失败回调
            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                // The error text is shown and the dialog dismissed; the user stays on this screen
                // and can retry.
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                connect.progressDismiss();
            }
            //成功回调
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                connect.progressDismiss();
                String result = info.result;
                try {
                    JSONObject json=new JSONObject(result);
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    ToastUtil.mackToastSHORT(message, context);
                    if (code == 10000) {
                        String mid = json.getString("mid");
                        SHPUtils.saveParame(context, "mid", mid);
                        SHPUtils.saveParame(context, "username", userName);
                        SHPUtils.saveParame(context, "phone_num", phoneNum);
                        SHPUtils.saveParame(context, "is_house_worker", json.getString("is_house_worker"));
                        SHPUtils.saveParame(context, "userheadpath", userHeadPath);
                        Intent intent = new Intent();
                        intent.setAction("villageischange");
                        sendBroadcast(intent);
                        // Each activity in CommonConfig.activityList is finished and the change is
                        // broadcast; getCoupon then decides when finishActivity runs.
                        for (Activity a : CommonConfig.activityList) {
                            a.finish();
                        }
                        getCoupon();
                    }
                } catch (JSONException e) {
                    // A response that is not the expected JSON leaves the user on this screen with
                    // a toast.
                    ToastUtil.mackToastSHORT("数据解析失败", context);
                    e.printStackTrace();
                }
                
            }
        });

        
    }
    /**
     * Asks the server for a coupon for the stored member id. On code 10000 it shows the coupon
     * dialog and sets what to 2, so the running timer task, which only setUnClick schedules,
     * counts the dialog down and the handler later leaves the screen. Any other code, a JSON error
     * or a failure goes straight to finishActivity.
     */
    protected void getCoupon() {
        HashMap<String, String> map = new HashMap<String, String>();
        String mid = SHPUtils.getParame(getApplicationContext(), "mid");
        map.put("mid", mid);
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/coupon.html?act=getCoupon", this, map, new ConnectUtil.CallBack() {
            
            @Override
            public void onSuccessCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if(code == 10000){
                        String priceStr = json.getString("denomination");
                        String startDate = DateUtil.longToDateTime(json.getLong("start_time"), "yyyy-MM-dd");
                        String endDate = DateUtil.longToDateTime(json.getLong("end_time"), "yyyy-MM-dd");
                        initDialog(priceStr, startDate, endDate);
                        what = 2;
                    }else{
                        // Ticks are not needed once the screen is left, so the task and timer are
                        // cancelled before navigating.
                        if (mTimerTask != null) {
                            mTimerTask.cancel(); // 将原任务从队列中移除
                            mTimerTask = null;
                          }
                          if(timer != null){
                              timer.cancel();
                              timer = null;
                          }
                          finishActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishActivity();
                }
            }
            
            @Override
            public void onFailureCallBack(HttpException exception, String result) {
                ToastUtil.mackToastLONG(exception.getMessage(),context);
                finishActivity();
            }
        }, 0,null);
    }
    /**
     * Builds the coupon dialog showing the amount and the validity range, and arms the two tick
     * counters the handler uses in modes 2 and 3. The counters must be set before what becomes 2,
     * which getCoupon does right after this call.
     */
    protected void initDialog(String priceStr, String startDate,String endDate) {
        couponDialog = new Dialog(BindPhoneActivity.this, R.style.MyCouponDialog);
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.mycoupon, null,false);
        TextView priceText = (TextView) view.findViewById(R.id.price);
        TextView timeText = (TextView) view.findViewById(R.id.dialog_time);
        priceText.setText(priceStr);
        timeText.setText("有效期: "+startDate + "至" + endDate);
        
        couponDialog.setContentView(view);
        couponDialog.show();
        // Back does not close the dialog; only the handler's countdown does.
        couponDialog.setCancelable(false);
        dialogTime = 6;
        dissmissTime = 1;
    }
    /**
     * Opens BindingLocationActivity and closes this one; it is reached after registration whether
     * or not a coupon was given.
     */
    public void finishActivity() {
        Intent intent = new Intent(context, BindingLocationActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * 定时器
     *
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only forwards the current mode to the handler, which
            // keeps all view and counter changes on the main thread.
            handler.sendEmptyMessage(what);
        }
    }
    /**
     * 登陆服务器
     */
    private void isBinded(final String phoneNum,  String checkCode) {
        // Logs in with the phone, SMS code and openid. On code 10000 it stores the member id and
        // the profile from "info", and writes the location ids only when province_id is set. Text
        // fields that come back as the string "null", which org.json getString returns for a JSON
        // null, are stored as empty strings. It then closes the listed activities, broadcasts
        // "villageischange" and finishes without opening BindingLocationActivity. Other codes only
        // dismiss the dialogs.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phoneNum);
        paramsMap.put("code", checkCode);
        paramsMap.put("clientid", SHPUtils.getParame(context, "clientid"));
        if(type==1){
            paramsMap.put("app_qq_openid", openId);
        }else{
            paramsMap.put("app_wx_openid", openId);
        }
        // A second progress dialog is shown on top of the one from onClick, and each callback
        // dismisses both.
        connnectUtil.showProgressDialog(this, "connnectUtil", 0);
        connnectUtil.toConntectServer(HttpRequest.HttpMethod.POST,"App/login.html?act=login", this, paramsMap, new ConnectUtil.CallBack() {
            
            @Override
            public void onSuccessCallBack(String result) {
                connnectUtil.progressDismiss();
                connect.progressDismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if(code == 10000){
                            String mid = json.getString("mid");
                            SHPUtils.saveParame(context, "mid", mid);
                            JSONObject jsonObj = json.getJSONObject("info");
                            SHPUtils.saveParame(context, "phone_num", phoneNum);
                            SHPUtils
                                    .saveParame(context, "username", jsonObj.getString("realname"));
                            SHPUtils.saveParame(context, "usernickname",
                                    jsonObj.getString("nickname"));
                            SHPUtils.saveParame(context, "userheadpath",
                                    jsonObj.getString("headimg"));
                            String province_id = jsonObj.getString("province_id");
                            // When province_id is "null", none of the five location keys are
                            // written, so any values stored earlier stay.
                            if(!"null".equals(province_id)){
                                SHPUtils.saveParame(context, "curent_province",
                                        province_id);
                                SHPUtils.saveParame(context, "curent_country",
                                        jsonObj.getString("village"));
                                SHPUtils.saveParame(context, "district",
                                        jsonObj.getString("area_name"));
                                SHPUtils
                                        .saveParame(context, "district_id",
                                                jsonObj.getString("area_id"));
                                SHPUtils.saveParame(context, "curent_city", jsonObj.getString("city_id"));
                            }
                            String country_name = jsonObj.getString("village_name");
                            if("null".equals(country_name)){
                                SHPUtils.saveParame(context, "country_name", "");
                            }else{
                                SHPUtils.saveParame(context, "country_name", country_name);
                            }
                            
                            String detail_add = jsonObj.getString("address");
                            if("null".equals(detail_add)){
                                SHPUtils.saveParame(context, "detail_location", "");
                            }else{
                                SHPUtils.saveParame(context, "detail_location", detail_add);
                            }
                            String default_add = jsonObj.getString("shipping_addr");
                            if("null".equals(default_add)){
                                SHPUtils.saveParame(context, "default_address", "");
                            }else{
                                SHPUtils.saveParame(context, "default_address", default_add);
                            }
                            String provinceName =jsonObj.getString("province_name");
                            if("null".equals(provinceName)){
                                SHPUtils.saveParame(context, "province_name", "");
                            }else{
                                SHPUtils.saveParame(context, "province_name", provinceName);
                            }
                            String cityName =jsonObj.getString("city_name");
                            if("null".equals(cityName)){
                                SHPUtils.saveParame(context, "city_name", "");
                            }else{
                                SHPUtils.saveParame(context, "city_name", cityName);
                            }
                            SHPUtils.saveParame(context, "is_house_worker", jsonObj.getString("is_house_worker"));
                            for (Activity a : CommonConfig.activityList) {
                                a.finish();
                            }
                            Intent intent = new Intent();
                            intent.setAction("villageischange");
                            sendBroadcast(intent);

                            finish();
                    }
                } catch (JSONException e) {
                    // The dialogs were already dismissed at the top of the callback, so a parse
                    // failure only adds a toast.
                    ToastUtil.mackToastSHORT("解析失败"+e.getMessage(), context);
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onFailureCallBack(HttpException exception, String result) {
                exception.printStackTrace();
                connnectUtil.progressDismiss();
                connect.progressDismiss();
            }
        }, 0, "正在为你绑定请稍后");
        
    }
    /**
     * Cancelling the Timer also drops its scheduled task, so no tick reaches the handler after the
     * screen is gone.
     */
    @Override
    public void onDestroy() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
    /**
     * First asks the register endpoint, with app_id "1", to send an SMS code. On code 10000 the
     * server message is toasted and the register path stays selected. Any other code sets isRegist
     * and repeats the request on the login endpoint through the overload, so the bind button will
     * log in instead. A network failure only toasts, and the countdown already started keeps
     * running.
     */
    private void toGetCheckCode(final String phoneNum) {
        RequestParams params = new RequestParams();
        params = ConnectUtil.setDataDidAndMd5(params, this);
        params.addBodyParameter("mobile", phoneNum);
        params.addBodyParameter("app_id", "1");
        params.addBodyParameter("version_id", SHPUtils.getParame(this,
                "version_code"));
        params.addBodyParameter("version_mini", SHPUtils.getParame(this,
                "version_name"));
        HttpUtils mHttpUtils=new HttpUtils(); 
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/App/register.html?act=getSmsVerificationCode", params, 
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String result = info.result;
                try {
                    JSONObject json=new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 10000) {
                        ToastUtil.mackToastSHORT( json.getString("message"), context);
                    }else{
                        isRegist = true;
                        toGetCheckCode(phoneNum, 1, "App/login.html?act=getSmsVerificationCode");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Sends an SMS-code request through ConnectUtil to a relative endpoint, and includes the
     * mobile number only when flag is not 0; the single caller passes 1. The flag and the progress
     * text are handed on to toConntectServer. Only code 10000 gives the user feedback; other codes
     * and failures just print a stack trace.
     */
    private void toGetCheckCode(String phoneName, int flag, String url) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_id", "1");
        if (flag != 0) {
            paramsMap.put("mobile", phoneName);
        }
        
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, url , this,
                paramsMap, new ConnectUtil.CallBack() {
                    @Override
                    public void onSuccessCallBack(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 10000) {
                                ToastUtil.mackToastSHORT("验证码发送成功！",
                                        context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onFailureCallBack(HttpException exception,
                            String result) {
                        exception.printStackTrace();
                    }
                }, flag, "正在获取验证码，请稍等……");
    }
    
    @SuppressWarnings("unused")
    private void visitRegisterPage() {
        
        RequestParams params = new RequestParams();
        params = ConnectUtil.setDataDidAndMd5(params, this);
        params.addBodyParameter("app_id", "1");
        params.addBodyParameter("version_id", SHPUtils.getParame(this,
                "version_code"));
        params.addBodyParameter("version_mini", SHPUtils.getParame(this,
                "version_name"));
        HttpUtils mHttpUtils=new HttpUtils(); 
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/App/register.html", params, 
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errorMsg) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                
            }
        });

    }
}
