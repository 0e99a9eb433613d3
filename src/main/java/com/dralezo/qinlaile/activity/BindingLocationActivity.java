/*
 * Lets the user pick a province, city, district and community, type a detail address, and save
 * that binding to the server. Each picker is opened with startActivityForResult, and
 * onActivityResult stores the returned model and clears the levels below it. The click handlers
 * check the levels top-down before opening the next picker or saving. A coordinate lookup started
 * in onCreate fills info, which the switch button copies into the pickers. A successful save
 * stores the choices in SHPUtils, sends a "villageischange" broadcast, and then returns result
 * 8888 or opens MainActivity depending on the type extra.
 */
package com.dralezo.qinlaile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.CityModel;
import com.dralezo.qinlaile.activity.bean.Country;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;
import com.dralezo.qinlaile.activity.sort.ChoiceCountryActivity;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BindingLocationActivity
 * @Description: 绑定位置
 */
public class BindingLocationActivity extends Activity implements
        OnClickListener {
    // 编辑详细地址

    private EditText detailLocation;
    // 省、市、区县、小区选择及当前定位城市
    private TextView CityNameText, villageText, proviceText, districtText,
            currectCityText;
    // 保存并绑定地址
    private TextView bindText;
    /**
     * Read from the launching intent's "type" extra (default 0). A value of 1 makes a successful
     * save return result 8888 to the caller; any other value starts MainActivity instead.
     */
    private  int type=0;
    /**
     * Set by any change to the detail text or by any picker result that carries data. While it is
     * true, leaving through the finish button or Back asks for confirmation first.
     */
    private boolean isChange;

    private String cityId, proviceId;

    // 添加编辑状态下的保存按钮和完成按钮
    private TextView finshText;

    /**
     * initView must run before getAutoLocationInfo, because the lookup's callback writes into
     * currectCityText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_laction);
        // The type extra is read once here and only checked again after a successful save.
        type = getIntent().getIntExtra("type", 0);
        initView();
        getAutoLocationInfo();

    }

    /**
     * Fills the form from values saved by an earlier successful bind, using the same SHPUtils keys
     * that toBindingLocation writes, and relabels the page for editing through the given title
     * view. The picker models receive only ids, so their names stay unset while the text views
     * show the saved names.
     */
    private void setData(Context context, TextView titleText) {
        district = new Country();
        province = new ProvinceModel();
        city = new CityModel();
        country = new Country();

        // District and community are both Country objects: district_id fills the district and
        // curent_country fills the community.
        district.countryId = SHPUtils.getParame(context, "district_id");
        city.setCityId(SHPUtils.getParame(context,
                "curent_city"));
        province.setProvinceId(SHPUtils.getParame(
                context, "curent_province"));
        country.countryId = SHPUtils.getParame(context,
                "curent_country");
        CityNameText.setText(SHPUtils.getParame(context,
                "city_name"));
        districtText.setText(SHPUtils.getParame(context,
                "district"));
        proviceText.setText(SHPUtils.getParame(context,
                "province_name"));
        villageText.setText(SHPUtils.getParame(context,
                "country_name"));
        detailLocation
                .setText(SHPUtils.getParame(context,
                        "detail_location"));
        titleText.setText("编辑服务地址");
        bindText.setText("保存服务地址");
        // In edit mode the finish button and the tip panel are hidden.
        finshText.setVisibility(View.GONE);
        RelativeLayout tipRela = (RelativeLayout) findViewById(R.id.tip_rela);
        tipRela.setVisibility(View.GONE);
    }

    /**
     * Binds the views and routes the province, city, district and community fields, the save
     * button, the finish button and switch_btn to the shared onClick.
     */
    private void initView() {
        detailLocation = (EditText) findViewById(R.id.detail_location);
        proviceText = (TextView) findViewById(R.id.choice_provice);
        CityNameText = (TextView) findViewById(R.id.choice_city);
        districtText = (TextView) findViewById(R.id.choice_qu);
        bindText = (TextView) findViewById(R.id.binding_btn);
        bindText.setOnClickListener(this);
        villageText = (TextView) findViewById(R.id.choice_xiaoqu);
        CityNameText.setOnClickListener(this);
        villageText.setOnClickListener(this);
        proviceText.setOnClickListener(this);
        districtText.setOnClickListener(this);
        finshText = (TextView) findViewById(R.id.to_main_btn);
        finshText.setOnClickListener(this);
        currectCityText = (TextView) findViewById(R.id.laction_text);
        findViewById(R.id.switch_btn).setOnClickListener(this);
        // Any change to the detail address marks the form as edited; the before and after hooks
        // are left empty.
        detailLocation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                isChange=true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * The addr_info object from the coordinate lookup. It stays null until that request succeeds
     * with code 10000, and until then switch_btn does nothing.
     */
    private JSONObject info;

    /**
     * 根据经纬度获取位置
     */
    public void getAutoLocationInfo() {
        // Sends the stored lon and lat values, with longitude under the name lng. On code 10000 it
        // keeps addr_info for switch_btn and shows location_city. Any other code, a parse error or
        // a network failure leaves both info and the shown text as they were.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("lng", SHPUtils.getParame(getApplicationContext(), "lon"));
        paramsMap.put("lat", SHPUtils.getParame(getApplicationContext(), "lat"));

        ConnectUtil utils = new ConnectUtil();
        utils.toConntectServer(HttpRequest.HttpMethod.POST, "App/getAreaInfo.html?act=getAreaInfoByCoords",
                BindingLocationActivity.this, paramsMap, new ConnectUtil.CallBack() {
                    @Override
                    public void onSuccessCallBack(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 10000) {
                                info = json.optJSONObject("addr_info");
                                currectCityText.setText(json
                                        .getString("location_city"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureCallBack(HttpException e, String result) {
                    }
                }, 0, "");

    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. The picker branches refuse to open a level until every level
        // above it has a non-empty id, and they toast the first missing one.
        int id = v.getId();
        // This copies the located province, city and district over the current picks. The
        // community belongs to the old district, so it is cleared; the detail text is left unchanged.
        if (id == R.id.switch_btn) {
            // 定位信息尚未返回时不做切换
            if (info == null) {
                return;
            }
            // Fresh models are built, so the switch never changes objects that earlier picker
            // results handed back.
            district = new Country();
            province = new ProvinceModel();
            city = new CityModel();
            // addr_info is read as holding area, province and city objects, each with an id and a
            // name.
            JSONObject area = info.optJSONObject("area");
            district.countryId = area.optString("id");
            district.countryName = area.optString("name");
            JSONObject provinceJSON = info.optJSONObject("province");
            province.setProvinceId(provinceJSON.optString("id"));
            province.setName(provinceJSON.optString("name"));
            JSONObject cityJSON = info.optJSONObject("city");
            city.setCityId(cityJSON.optString("id"));
            city.setName(cityJSON.optString("name"));
            proviceText.setText(province.getName());
            CityNameText.setText(city.getName());
            districtText.setText(district.getCountryName());
            // Clearing the community forces a new community pick before the save checks pass.
            country = null;
            villageText.setText("");
        } else if (id == R.id.choice_provice || id == R.id.choice_provin_btn) {// 选择省

            // The province picker needs no parent id; its pick comes back under
            // PROVICEREQEST_CODE.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),
                    ChoiceCityAndProviceActivity.class);
            intent.putExtra("type", "choiceprovi");
            startActivityForResult(intent, PROVICEREQEST_CODE);

        } else if (id == R.id.choice_city || id == R.id.choice_city_btn) {// 选择城市
            // A null id and an empty id both count as no province chosen.
            if(province==null|| province.getProvinceId()==null|| "".equals(province.getProvinceId())){
                ToastUtil.mackToastSHORT("请先选择省份", this);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),
                    ChoiceCityAndProviceActivity.class);
            intent.putExtra("type", "choicecity");
            // from "1" makes the picker send the province id under the provinceId parameter
            // instead of province_id.
            intent.putExtra("from", "1");
            intent.putExtra("url", "App/bindAddress.html?act=getCitysByProvinceId");
            intent.putExtra("proviceid", province.getProvinceId());
            startActivityForResult(intent, CITYREQEST_CODE);
        } else if (id == R.id.choice_qu) {
            if(province==null|| province.getProvinceId()==null|| "".equals(province.getProvinceId())){
                ToastUtil.mackToastSHORT("请先选择省份", this);
                return;
            }
            if(city==null|| city.getCityId()==null|| "".equals(city.getCityId())){
                ToastUtil.mackToastSHORT("请先选择城市", this);
                return;
            }
            // District picking reuses ChoiceCountryActivity with type 2 and the city id. The
            // result comes back as a Country under the "country" extra.
            Intent i = new Intent();
            i.setClass(getApplicationContext(), ChoiceCountryActivity.class);
            i.putExtra("city", city.getCityId());
            i.putExtra("url", "App/bindAddress.html?act=getAreasByCityId");
            i.putExtra("type", 2);
            startActivityForResult(i, DISTRICT_REQEST_CODE);

        } else if (id == R.id.choice_xiaoqu || id == R.id.choice_xiaoqu_btn) {
            if(province==null|| province.getProvinceId()==null|| "".equals(province.getProvinceId())){
                ToastUtil.mackToastSHORT("请先选择省份", this);
                return;
            }
            if(city==null|| city.getCityId()==null|| "".equals(city.getCityId())){
                ToastUtil.mackToastSHORT("请先选择城市", this);
                return;
            }
            if(district==null|| district.getCountryId()==null|| "".equals(district.getCountryId())){
                ToastUtil.mackToastSHORT("请先选择区县", this);
                return;
            }
            // The community picker gets the whole chain of province, city and district ids, with
            // type 0.
            Intent i = new Intent();
            i.setClass(getApplicationContext(), ChoiceCountryActivity.class);
            i.putExtra("city", city.getCityId());
            i.putExtra("province", province.getProvinceId());
            i.putExtra("url", "App/chooseCommunity.html");
            i.putExtra("area", district.getCountryId());
            i.putExtra("type", 0);
            startActivityForResult(i, COUNTRYREQEST_CODE);

        } else if (id == R.id.to_main_btn) {
            // With unsaved edits a dialog is shown: dialogCancle closes the page, and dialogSure
            // does nothing, so editing continues.
            if(isChange){
                MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {
                    @Override
                    public void dialogSure() {

                    }

                    @Override
                    public void dialogCancle() {
                        finish();
                    }
                }, "是否放弃对资料的修改？", "继续编辑", "放弃", "继续编辑");
            }else{
                finish();
            }
        } else if (id == R.id.binding_btn) {// 绑定
            // Saving needs all four levels and a detail address that is not blank after trimming.
            // The checks run top-down, so the toast names the highest level that is missing.
            if(province==null|| province.getProvinceId()==null|| "".equals(province.getProvinceId())){
                ToastUtil.mackToastSHORT("请先选择省份", this);
                return;
            }
            if(city==null|| city.getCityId()==null|| "".equals(city.getCityId())){
                ToastUtil.mackToastSHORT("请先选择城市", this);
                return;
            }
            if(district==null|| district.getCountryId()==null|| "".equals(district.getCountryId())){
                ToastUtil.mackToastSHORT("请先选择区县", this);
                return;
            }
            if(country==null|| country.getCountryId()==null|| "".equals(country.getCountryId())){
                ToastUtil.mackToastSHORT("请先选择小区", this);
                return;
            }
            if(detailLocation.getText().toString().trim()==null|| "".equals(detailLocation.getText().toString().trim())){
                ToastUtil.mackToastSHORT("请填写详细地址", this);
                return;
            }
            // Only the community id goes in as countryId; toBindingLocation reads the district id
            // from the district field itself.
            toBindingLocation(province.getProvinceId(), city.getCityId(),
                    country.getCountryId(), detailLocation.getText()
                            .toString().trim());
        }
    }

    /**
     * 绑定位置
     */
    private void toBindingLocation(final String provinceId,
                                   final String cityId, final String countryId, final String detail) {
        // Posts the full address, with area as the district id and community_id as the community
        // id. For example, province P, city C, district D, community K and detail "Room 2" are
        // sent as province=P, city=C, area=D, community_id=K, detailAddress=Room 2.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("province", provinceId);
        paramsMap.put("city", cityId);
        paramsMap.put("area", district.getCountryId());
        paramsMap.put("community_id", countryId);
        paramsMap.put("detailAddress", detail);
        ConnectUtil utils = new ConnectUtil();
        utils.toConntectServer(HttpRequest.HttpMethod.POST, "App/bindAddress.html?act=save",
                BindingLocationActivity.this, paramsMap, new ConnectUtil.CallBack() {
                    @Override
                    public void onSuccessCallBack(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 10000) {
                                // On code 10000 it stores the returned property_user_id together
                                // with every chosen id and name under the keys that setData reads
                                // back.
                                String properid = json.optString("property_user_id");
                                SHPUtils.saveParame(BindingLocationActivity.this, "properid", properid);
                                ToastUtil.mackToastSHORT("地址保存成功", BindingLocationActivity.this);
                                SHPUtils.saveParame(BindingLocationActivity.this, "curent_province", provinceId);
                                SHPUtils.saveParame(BindingLocationActivity.this,"curent_city", cityId);
                                SHPUtils.saveParame(BindingLocationActivity.this, "curent_country", countryId);
                                // Names are taken from the text views, so they match what the user
                                // saw; ids come from the parameters and the district model.
                                SHPUtils.saveParame(BindingLocationActivity.this, "country_name",
                                        villageText.getText().toString().trim());
                                SHPUtils.saveParame(BindingLocationActivity.this, "province_name",
                                        proviceText.getText().toString());
                                SHPUtils.saveParame(BindingLocationActivity.this, "city_name",
                                        CityNameText.getText().toString());
                                SHPUtils.saveParame(BindingLocationActivity.this, "district_id",
                                        district.getCountryId());
                                SHPUtils.saveParame(BindingLocationActivity.this, "district",
                                        districtText.getText().toString());
                                SHPUtils.saveParame(BindingLocationActivity.this, "detail_location", detail);

                            } else {
                                ToastUtil.mackToastSHORT("地址保存失败", BindingLocationActivity.this);
                                return;
                            }
                            // Reached only on code 10000: listeners are notified and the page
                            // closes. A failure code or a JSONException keeps the page open.
                            Intent intent = new Intent();
                            intent.setAction("villageischange");
                            sendBroadcast(intent);
                            // Type 1 hands result 8888 back to the caller with an empty intent.
                            // Any other type starts MainActivity before this page finishes.
                            if (type!=1){
                                Intent intent2 = new Intent(BindingLocationActivity.this,
                                        MainActivity.class);
                                startActivity(intent2);
                            }else{
                                Intent intentAss = new Intent();
                                setResult(8888, intentAss);
                            }

                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureCallBack(HttpException e, String result) {

                    }
                }, 1, "正在绑定您的地址");

    }

    /**
     * 请求和返回标记码
     */
    private final int CITYREQEST_CODE = 10000, PROVICEREQEST_CODE = 10001,
            COUNTRYREQEST_CODE = 10002;
    /**
     * The four request codes are all different, and onActivityResult relies on that to tell the
     * pickers apart.
     */
    private int DISTRICT_REQEST_CODE = 10003;
    /**
     * 当前选中省份对象
     */
    private ProvinceModel province;
    /**
     * 当前选中城市
     */
    private CityModel city;
    /**
     * 当前选中小区
     */
    private Country country;
    /**
     * The current district. It is a Country like the community, but only its id and name are used.
     */
    private Country district;


    /**
     * Any non-null data counts as a pick, whatever the resultCode, so a picker that closes without
     * data changes nothing. Each pick clears the levels below it: province clears city, district
     * and community; city clears district and community; district clears community; community
     * clears nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            isChange = true;
            if (requestCode == CITYREQEST_CODE) {
                // ChoiceCityAndProviceActivity returns both city and province picks under "bean".
                city = (CityModel) data.getSerializableExtra("bean");
                CityNameText.setText(city.getName());
                country = null;
                district = null;
                villageText.setText("");
                districtText.setText("选择区县");
            } else if (requestCode == PROVICEREQEST_CODE) {
                province = (ProvinceModel) data
                        .getSerializableExtra("bean");
                proviceText.setText(province.getName());
                city = null;
                CityNameText.setText("选择城市");
                country = null;
                villageText.setText("");
                district = null;
                districtText.setText("选择区县");
            } else if (requestCode == COUNTRYREQEST_CODE) {
                country = (Country) data
                        .getSerializableExtra("country");
                villageText.setText(country.getCountryName());
            } else if (requestCode == DISTRICT_REQEST_CODE) {
                district = (Country) data
                        .getSerializableExtra("country");
                districtText.setText(district.getCountryName());
                country = null;
                villageText.setText("");
            }

        }

    }

    /**
     * Shows the same confirmation as the finish button; without unsaved edits, Back behaves as
     * usual.
     */
    @Override
    public void onBackPressed() {
        if(isChange){
            MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {
                @Override
                public void dialogSure() {

                }

                @Override
                public void dialogCancle() {
                    finish();
                }
            }, "是否放弃对资料的修改？", "继续编辑", "放弃", "继续编辑");
        }else{
            super.onBackPressed();
        }
    }
}
