/*
 * Collects a merchant's entry application, checks each field, turns up to five chosen pictures
 * into Base64 text and posts them to App/applyEntering.html. The category passed in as the "bean"
 * extra decides which extra rows are shown and which extra checks run. Picture slots are kept in
 * path, whose five entries start as the placeholders "0" to "4". onActivityResult puts a chosen
 * file path into a slot, and submission rejects any required slot that still holds its
 * placeholder. On submit, a background thread encodes the first index pictures into post_path,
 * then the handler calls toPost on the main thread, so toPost runs only after post_path is filled.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.choicesamepic.MultiImageSelectorActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;
import com.dralezo.qinlaile.activity.util.BitmapUtil;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettledApplicationActivity extends Activity implements View.OnClickListener {
    private TextView settled_detail,liebieText;
    private CheckBox settled_ck;
    private EditText companyEdit,phoneEdit,idcard,report_name;
    private LinearLayout report_more_context,check_report_context,email_context;
    private ImageView check_report,report_more,idcard_img1,idcard_img2,settled_img;
    private TextView style_change_text;
    private ProvinceModel pro;
    private Activity activity;
    private ConnectUtil utils;
    /**
     * Values copied from the form by the submit branch of onClick and read by the handler when it
     * calls toPost; type holds the category's province id.
     */
    String type,post_name,name,phone,card_num;
    private EditText email;
    private XUtilsImageLoader mImageLoader;
    private List<ImageView> imageList;
    /**
     * company_class is the category name shown in liebie and compared against literal names to
     * pick the layout and the checks; email_num is filled only for "物业公司".
     */
    String company_class,email_num;
    /**
     * Receives results from the encoding thread on the main thread. what 1 means every picture up
     * to index is in post_path and the upload can start; what 2 means a file could not be decoded,
     * so the progress dialog opened on submit is closed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    toPost("App/applyEntering.html", type, post_name, name, phone, card_num);
                    break;
                case 2://图片读取失败
                    utils.progressDismiss();
                    ToastUtil.mackToastSHORT("图片读取失败，请重新选择", activity);
                    break;
            }
        }
    };
    /**
     * Number of path slots to encode: 3 for the two ID pictures and the qualification picture,
     * raised to 4 or 5 for "在线小店". It is reset to 3 on each submit so an earlier attempt does not
     * carry over.
     */
    int index=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settled_application);
        InitTopView.initTop("入驻申请",this);
        activity = this;
        imageList = new ArrayList<ImageView>();
        utils = new ConnectUtil();
        // Each of the five slots holds its own index as placeholder text, so a slot still equal to
        // its index means nothing was chosen; clearing first keeps the count at five.
        path.clear();
        for(int i = 0 ; i < 5; i++) {
            this.path.add(i+"");
        }
        mImageLoader = MyApplication.getInstance().mImageLoader;
        initView();
    }
    /**
     * Builds the form map and posts it. imgInfo joins the first three Base64 strings with commas;
     * type "2" adds the email; type "3" adds the fourth picture as permit_license, plus the fifth
     * as extra_info only when post_path holds five. Example: with index 4, post_path has entries 0
     * to 3, so extra_info is left out.
     */
    private void toPost( String url,final String type, String post_name, String name,String mob, String card_num){

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_id", "3");
        paramsMap.put("type", type);
        paramsMap.put("name", post_name);
        paramsMap.put("companyName", name);
        paramsMap.put("mobile", mob);
        paramsMap.put("IDcard", card_num);
        paramsMap.put("imgInfo", post_path.get(0)+","+post_path.get(1)+","+post_path.get(2));
        //判断附加内容
        if(type.equals("2")) {
            paramsMap.put("email", email_num);
        } else  if(type.equals("3")) {
            paramsMap.put("permit_license",post_path.get(3));
            if(post_path.size() == 5) {
                paramsMap.put("extra_info",post_path.get(4));
            }
        }

        utils.toConntectServer(HttpRequest.HttpMethod.POST, url, this, paramsMap, new ConnectUtil.CallBack() {
            @Override
            public void onSuccessCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    ToastUtil.mackToastSHORT(message, SettledApplicationActivity.this);
                    utils.progressDismiss();
                    // Every server message is shown. Only code 10000 counts as accepted and closes
                    // the form; any other code keeps it open for correction.
                    if(code == 10000) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailureCallBack(HttpException e, String result) {
                // On network failure only the dialog is closed, and the entered data stays for
                // another attempt.
                utils.progressDismiss();
            }
        }, 0, "正在提交");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds the views and adds the five picture views to imageList in the same order as request
     * codes 0 to 4 used by onClick, so onActivityResult can find a preview view by request code.
     * It then adapts the form to the category.
     */
    private void initView() {
        settled_detail = (TextView) findViewById(R.id.settled_detail);
        settled_ck = (CheckBox) findViewById(R.id.settled_ck);
        companyEdit = (EditText) findViewById(R.id.company_name);
        phoneEdit = (EditText) findViewById(R.id.connect);
        liebieText = (TextView) findViewById(R.id.liebie);
        findViewById(R.id.commit_shenqing).setOnClickListener(this);
        report_name = (EditText) findViewById(R.id.report_name);
        email_context = (LinearLayout) findViewById(R.id.email_context);
        email = (EditText) findViewById(R.id.email);
        idcard = (EditText) findViewById(R.id.idcard);
        idcard_img1 = (ImageView) findViewById(R.id.idcard_img1);
        idcard_img2 = (ImageView) findViewById(R.id.idcard_img2);
        settled_img = (ImageView) findViewById(R.id.settled_img);

        style_change_text = (TextView) findViewById(R.id.style_change_text);
        check_report_context = (LinearLayout) findViewById(R.id.check_report_context);
        check_report = (ImageView) findViewById(R.id.check_report);
        report_more_context = (LinearLayout) findViewById(R.id.report_more_context);
        report_more = (ImageView) findViewById(R.id.report_more);
        idcard_img1.setOnClickListener(this);
        idcard_img2.setOnClickListener(this);
        settled_img.setOnClickListener(this);
        check_report.setOnClickListener(this);
        report_more.setOnClickListener(this);
        //添加到容器中
        imageList.add(idcard_img1);
        imageList.add(idcard_img2);
        imageList.add(settled_img);
        imageList.add(check_report);
        imageList.add(report_more);
        // The bean extra must be present: its name picks the branch below, and its province id is
        // later sent as type.
        pro = (ProvinceModel) this.getIntent().getSerializableExtra("bean");
        company_class = pro.getName();
        liebieText.setText(company_class);
        // "物业公司" shows the email row and hides both merchant picture rows; "家政公司" hides all three;
        // any other name shows both picture rows. Each branch prefixes the agreement link text
        // with its own label.
        if(company_class.equals("物业公司")) {
            style_change_text.setText("小区资格证明");
            email_context.setVisibility(View.VISIBLE);
            check_report_context.setVisibility(View.GONE);
            report_more_context.setVisibility(View.GONE);
            settled_detail.setText("《物业"+settled_detail.getText());
        }else if(company_class.equals("家政公司")){
            style_change_text.setText("营业执照副本");
            email_context.setVisibility(View.GONE);
            check_report_context.setVisibility(View.GONE);
            report_more_context.setVisibility(View.GONE);
            settled_detail.setText("《家政"+settled_detail.getText());
        }else {
            style_change_text.setText("营业执照副本");
            email_context.setVisibility(View.GONE);
            check_report_context.setVisibility(View.VISIBLE);
            report_more_context.setVisibility(View.VISIBLE);
            settled_detail.setText("《商家" + settled_detail.getText());
        }
        settled_detail.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each picture view opens the selector limited to one image, with its slot number as
            // the request code.
            case R.id.idcard_img1://身份证图片1
                Intent intent_report_img1 = new Intent(this, MultiImageSelectorActivity.class);
                intent_report_img1.putExtra("max_select_count", 1);
                startActivityForResult(intent_report_img1, 0);
                break;
            case R.id.idcard_img2://身份证图片2
                Intent intent_report_img2 = new Intent(this, MultiImageSelectorActivity.class);
                intent_report_img2.putExtra("max_select_count", 1);
                startActivityForResult(intent_report_img2, 1);
                break;
            case R.id.settled_img://资格证书
                Intent intent_settled_img = new Intent(this, MultiImageSelectorActivity.class);
                intent_settled_img.putExtra("max_select_count", 1);
                startActivityForResult(intent_settled_img, 2);
                break;
            case R.id.check_report://质检报告
                Intent intent_check_report = new Intent(this, MultiImageSelectorActivity.class);
                intent_check_report.putExtra("max_select_count", 1);
                startActivityForResult(intent_check_report, 3);
                break;
            case R.id.report_more://补充图片
                Intent intent_report_more = new Intent(this, MultiImageSelectorActivity.class);
                intent_report_more.putExtra("max_select_count", 1);
                startActivityForResult(intent_report_more, 4);
                break;
            case R.id.settled_detail:
                Intent intent_detail = new Intent(this, SettledDetailActivity.class);
                // Passes the province id so the agreement screen loads the text for this category.
                intent_detail.putExtra("type",pro.getProvinceId());
                startActivity(intent_detail);
                break;
            case R.id.commit_shenqing://提交申请
                index = 3;
                //输入公司名称
                name = companyEdit.getText().toString().trim();
                if("".equals(name)) {
                    ToastUtil.mackToastSHORT("请输入你的公司名称",this);
                    return;
                }

                //输入企业负责人姓名
                post_name = report_name.getText().toString().trim();
                if("".equals(post_name)) {
                    ToastUtil.mackToastSHORT("请输入负责人名",this);
                    return;
                }

                //输入手机号码
                phone = phoneEdit.getText().toString().trim();
                if("".equals(phone)) {
                    ToastUtil.mackToastSHORT("请输入手机号码",this);
                    return;
                } else if (!CheckStringUtil.checkPhone(phone)) {
                    ToastUtil.mackToastSHORT("手机号码输入有误，请重新填写", this);
                    phoneEdit.setText("");
                    return;
                }
                type = pro.getProvinceId();

                // A non-null result from checkAccount is an error message to show, and submission
                // stops.
                String accountString = CheckStringUtil.checkAccount(phone);
                if(accountString != null) {
                    ToastUtil.mackToastSHORT(accountString, this);
                    return;
                }
                if(company_class.equals("物业公司")) {
                    email_num = email.getText().toString().trim();
                    if("".equals(email_num)) {
                        ToastUtil.mackToastSHORT("请输入你的邮箱",this);
                        return;
                    }
                    String emailCheck = CheckStringUtil.checkEmail(email_num);
                    // Only this exact return string blocks submission; any other result from
                    // checkEmail lets it continue.
                    if("邮箱格式错误".equals(emailCheck)) {
                        ToastUtil.mackToastSHORT("邮箱格式错误", this);
                        email.setText("");
                        return;
                    }
                }
                card_num = idcard.getText().toString().trim();
                if("".equals(card_num)) {
                    ToastUtil.mackToastSHORT("请输入身份证号",this);
                    return;
                }
                // A slot still holding its index placeholder means that picture was never chosen.
                if("0".equals(path.get(0))){
                    ToastUtil.mackToastSHORT("请上传身份证正面清晰电子版照片",this);
                    return;
                }
                if("1".equals(path.get(1))){
                    ToastUtil.mackToastSHORT("请上传身份证反面清晰电子版照片",this);
                    return;
                }
                if("2".equals(path.get(2))){
                    ToastUtil.mackToastSHORT("请上传"+style_change_text.getText()+"清晰电子版照片",this);
                    return;
                }
                if(!settled_ck.isChecked()) {
                    ToastUtil.mackToastSHORT("请先阅读" + settled_detail.getText(), this);
                    return;
                }
                //在线商家判断商家类型
                if(company_class.equals("在线小店")) {
                    if("3".equals(path.get(3))){
                        ToastUtil.mackToastSHORT("请上传质检报告清晰电子版照片",this);
                        return;
                    }
                    index = 4;
                    if(path.size() == 5) {
                        if("4".equals(path.get(4))){
                            path.remove(4);
                        } else {
                            index = 5;
                        }
                    }
                }

                // Dismissed in either callback of toPost, or when a picture cannot be read.
                utils.showProgressDialog(this, "正在为你提交", 1);
                //将图片转成base64
                new Thread(){
                    @Override
                    public void run() {
                        post_path.clear();
                        for (int i = 0; i < index ; i++) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path.get(i));
                            // A null bitmap means the file could not be decoded, so the thread
                            // stops and message 2 closes the dialog without posting.
                            if (bitmap == null) {
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            post_path.add(i,BitmapUtil.getImageBase64(bitmap));
                            // Recycled right after encoding to free the pixel memory before the
                            // next file is decoded.
                            bitmap.recycle();
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }.start();

                break;
        }
    }

    /**
     * Five picture slots indexed by request code. Each holds a file path or its index as
     * placeholder, except that slot 4 may be removed on submit.
     */
    private ArrayList<String> path = new ArrayList<String>();
    /**
     * Base64 text of the encoded pictures, written by the encoding thread and read by toPost.
     */
    private List<String> post_path = new ArrayList<String>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request codes 0 to 4 that come back with an intent. The first selected path
        // replaces that slot and is previewed in the matching imageList view.
        if(data!=null&&requestCode>=0&&requestCode<=4){
            // 补充图片的占位项可能已在提交时被移除
            if(requestCode < path.size()) {
                path.remove(requestCode);
            }
            // If slot 4 was removed on submit, size is 4, so nothing is removed and the add
            // appends at index 4, which restores five entries.
            path.add(requestCode,data.getStringArrayListExtra("select_result").get(0));
            mImageLoader.display(imageList.get(requestCode), path.get(requestCode),false);
        }
    }
}
