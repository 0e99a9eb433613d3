/*
 * Lets the user change their service address (province, city, district and community, with the
 * district and community both held as Country objects), a detail address and their real name, then
 * posts it to the server. onCreate fills the form from values stored through SHPUtils and asks the
 * server for the area matching the stored coordinates, which the switch button can copy into the
 * form. Each level is chosen in a picker activity whose result arrives in onActivityResult, and
 * picking a higher level clears the levels below it. Saving checks every level, optionally posts
 * the changed name first, then posts the address, stores it locally and closes the page.
 */
package com.dralezo.qinlaile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务地址修改页面
 *
 */
public class AlterServerLocationActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes for the picker activities; onActivityResult compares against them to decide
	 * which level a returned bean belongs to, so the four values (including DISTRICT_REQEST_CODE)
	 * must stay distinct.
	 */
	private final int CITYREQEST_CODE = 10000;
	private final int PROVICEREQEST_CODE = 10001;
	private final int COUNTRYREQEST_CODE = 10002;
	
	private int type = 0; // 1表示保存后返回结果给调用页面，其他值则保存后进入主页面
	
	/**
	 * Current selections. district is the area level and country is the community level, both of
	 * type Country. A null model or a null or blank id counts as not chosen in the checks in
	 * onClick.
	 */
	private CityModel city;
	private Country country;
	private ProvinceModel province;
	private String cityId,proviceId;
	private EditText detailLocation;
	private EditText nameEdit;
	private TextView CityNameText,proviceText,villageText,bindText,finshText,districtText;
	private TextView currectCityText;
	private ConnectUtil connectUtil;
	private Country district;
	private final int DISTRICT_REQEST_CODE = 10003;
	/**
	 * Set by any text edit, picker result or location switch; when true, both back paths ask
	 * before discarding the form.
	 */
	private boolean ischange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_server_location);
		initTop("\u670d\u52a1\u5730\u5740\u4fee\u6539");
		// A missing extra gives 0, so a successful save then opens the main page.
		type = getIntent().getIntExtra("type", 0);
		initView();
		// The location lookup is asynchronous, so setData fills the form from stored values first;
		// the located area only replaces them when the user presses the switch button.
		getAutoLocationInfo();
		 Context context = getApplicationContext();
		 setData(context);
	}
	/**
	 * 表示进入页面的时,把个人原来的一些数据通过保存在SHP中的取出来，然后设置到页面上来
	 * @param context
	 */
	private void setData(Context context) {
		// Builds fresh models holding only the stored ids. Names go straight into the text views,
		// so the models' name fields stay empty until a picker or the switch replaces them; the
		// save path reads names back from the text views, not from the models.
		district = new Country();
		province = new ProvinceModel();
		city = new CityModel();
		country = new Country();
		district.countryId = SHPUtils.getParame(context, "district_id");
		city.cityId = SHPUtils.getParame(context, "curent_city");
		province.provinceId = SHPUtils.getParame(context, "curent_province");
		country.countryId = SHPUtils.getParame(context, "curent_country");
		CityNameText.setText( SHPUtils.getParame(context, "city_name"));
		districtText.setText(SHPUtils.getParame(context, "district"));
		proviceText.setText( SHPUtils.getParame(context, "province_name"));
		villageText.setText( SHPUtils.getParame(context, "country_name"));
		detailLocation.setText( SHPUtils.getParame(context, "detail_location"));
		
		bindText.setText("\u4fdd\u5b58");
		finshText.setVisibility(View.GONE);
		
		// Watchers are attached only after all stored text is set (nameEdit was filled in
		// initView), so loading the form does not mark the page as changed.
		nameEdit.addTextChangedListener(new Watcher());
		 detailLocation.addTextChangedListener(new Watcher());
	}

	private void initView() {
		detailLocation  = (EditText) findViewById(R.id.detail_location);
		proviceText= (TextView) findViewById(R.id.choice_provice);
		CityNameText= (TextView) findViewById(R.id.choice_city);
		districtText = (TextView) findViewById(R.id.choice_qu) ;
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
		nameEdit = (EditText) findViewById(R.id.alter_server_name_text);
		nameEdit.setText(SHPUtils.getParame(getApplicationContext(), "username"));
		TextView phoneText = (TextView) findViewById(R.id.alter_server_phone_text);
		phoneText.setText(SHPUtils.getParame(getApplicationContext(), "phone_num"));
	}
	protected JSONObject info;
	/**
	 * 获取当前的省市区
	 */
	public void getAutoLocationInfo(){
		// Posts the coordinates saved under lon and lat. On code 10000 the addr_info object is
		// kept in info for the switch button and the located city name is shown; any other code, a
		// parse error or a failure leaves info unset.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("lng",  SHPUtils.getParame(getApplicationContext(), "lon"));
		paramsMap.put("lat",  SHPUtils.getParame(getApplicationContext(), "lat"));
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/getAreaInfo.html?act=getAreaInfoByCoords", this, paramsMap, new ConnectUtil.CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.getInt("code")==10000){
						info = json.optJSONObject("addr_info");
						currectCityText.setText(json.getString("location_city"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailureCallBack(HttpException error, String msg) {
				
			}
		}, 0, "");
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One Intent is built per click and only used by the branches that start an activity.
		Intent intent = new Intent();
		switch (id) {
		case R.id.switch_btn:
			// 定位信息尚未返回时不做处理
			if(info==null){
				break;
			}
			// This takes province, city and area from addr_info's "province", "city" and "area"
			// objects. The community belongs to the old area, so it is cleared.
			ischange = true;
			district = new Country();
			province = new ProvinceModel();
			city = new CityModel();
			JSONObject area  = info.optJSONObject("area");
			district.countryId = area.optString("id");
			district.countryName = area.optString("name");
			JSONObject provinceJSON = info.optJSONObject("province");
			 province.provinceId = provinceJSON.optString("id");
			 province.name = provinceJSON.optString("name");
			 JSONObject cityJSON = info.optJSONObject("city");
			 city.cityId = cityJSON.optString("id");
			 city.name = cityJSON.optString("name");
			 proviceText.setText(province.name);
			 CityNameText.setText(city.name);
			 districtText.setText(district.countryName);
			 // Set to null rather than an empty model, so the save check reports the community as
			 // missing until a new one is picked.
			 country = null;
			 villageText.setText("");
			break;
		case R.id.choice_provice:
		case R.id.choice_provin_btn:// 选择省份
			intent.setClass(getApplicationContext(),ChoiceCityAndProviceActivity.class);
			intent.putExtra("type", "choiceprovi");
			startActivityForResult(intent, PROVICEREQEST_CODE);
			break;
		case R.id.choice_city:
		case R.id.choice_city_btn:// 选择城市
			// The city picker needs the province id, so a missing province shows a toast and
			// returns before any activity starts.
			if(province==null||province.getProvinceId()==null||"".equals(province.getProvinceId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u7701\u4efd",this);
				return;
			}
			
				intent.setClass(getApplicationContext(),	ChoiceCityAndProviceActivity.class);
				intent.putExtra("type", "choicecity");
				intent.putExtra("from", "1");
				intent.putExtra("url", "App/bindAddress.html?act=getCitysByProvinceId");
				intent.putExtra("proviceid", province.getProvinceId());
				startActivityForResult(intent, CITYREQEST_CODE);
			
			break;
		case R.id.choice_qu:
			// The district picker is given only the city id, but the province is still checked
			// first so the user is told about the highest missing level.
			if(province==null||province.getProvinceId()==null||"".equals(province.getProvinceId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u7701\u4efd",this);
				return;
			}
			if(city==null||city.getCityId()==null||"".equals(city.getCityId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u57ce\u5e02",this);
				return;
			}
			// Both the district and community pickers use ChoiceCountryActivity; the type extra (2
			// here, 0 for communities) and the url select the list, and both return their choice
			// under the country extra.
			intent.setClass(getApplicationContext(),	ChoiceCountryActivity.class);
			intent.putExtra("city", city.getCityId());
			intent.putExtra("url", "App/bindAddress.html?act=getAreasByCityId");
			intent.putExtra("type", 2);
			startActivityForResult(intent, DISTRICT_REQEST_CODE);
			break;
		case R.id.choice_xiaoqu:
		case R.id.choice_xiaoqu_btn:
			if(province==null||province.getProvinceId()==null||"".equals(province.getProvinceId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u7701\u4efd",this);
				return;
			}
			if(city==null||city.getCityId()==null||"".equals(city.getCityId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u57ce\u5e02",this);
				return;
			}
			if(district==null||district.countryId==null||"".equals(district.countryId)){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u533a\u53bf",this);
				return;
			}
			// The community picker needs all three parent ids, so all three levels are checked
			// above.
			intent.setClass(getApplicationContext(),	ChoiceCountryActivity.class);
			intent.putExtra("city", city.getCityId());
			intent.putExtra("province", province.getProvinceId());
			intent.putExtra("url", "App/chooseCommunity.html");
			intent.putExtra("area", district.countryId);
			intent.putExtra("type", 0);
			startActivityForResult(intent, COUNTRYREQEST_CODE);
			break;

		case R.id.to_main_btn:
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			break;
		case R.id.binding_btn:
			// Checks run from province down to the detail address; the first missing one shows its
			// toast and returns. This guarantees district and country are non-null before
			// toBindingLocation or toSaveUserInfo dereference them.
			if(province==null||province.getProvinceId()==null||"".equals(province.getProvinceId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u7701\u4efd",this);
				return;
			}
			if(city==null||city.getCityId()==null||"".equals(city.getCityId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u57ce\u5e02",this);
				return;
			}
			if(district==null||district.countryId==null||"".equals(district.countryId)){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u533a\u53bf",this);
				return;
			}
			if(country==null||country.getCountryId()==null||"".equals(country.getCountryId())){
				ToastUtil.mackToastSHORT("\u8bf7\u5148\u9009\u62e9\u5c0f\u533a",this);
				return;
			}
			String detail = detailLocation.getText().toString().trim();
			if(detail == null||"".equals(detail)){
				ToastUtil.mackToastSHORT("\u8bf7\u586b\u5199\u8be6\u7ec6\u5730\u5740",this);
				return;
			}
			//先修改名即修改资料
			
				connectUtil = new ConnectUtil();
				connectUtil.showProgressDialog(this, "\u6b63\u5728\u4e3a\u4f60\u4fdd\u5b58\u6570\u636e", 0);
				// The trimmed name is compared with the stored username. Equal: only the address
				// is posted. Different: toSaveUserInfo posts the profile first and chains the
				// address post on success, giving two requests in sequence.
				if(nameEdit.getText().toString().trim().equals(SHPUtils.getParame(getApplicationContext(), "username"))){
					//如果没有修改名字 则直接进行地址更新
					toBindingLocation(province.getProvinceId(),city.getCityId(),country.getCountryId(),detailLocation.getText().toString().trim());
				}else{
					toSaveUserInfo(nameEdit.getText().toString().trim());
				}
			
			break;
		default:
			break;
		}
		
	}
	/**
	 * Posts the address; the area id is read from the district field rather than passed in. On
	 * code 10000 it stores property_user_id, every id, and the names as currently shown in the
	 * text views, so the next setData restores exactly what was displayed. It then broadcasts
	 * villageischange and, unless type is 1, opens MainActivity; with type 1 it sets result code
	 * 8888 for the caller instead.
	 */
	private void toBindingLocation(final String provinceId,final String cityId,final String countryId,final String detail) {
		// 如果当前合法则去服务器请求想要的数据
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("province", provinceId);
		paramsMap.put("city", cityId);
		paramsMap.put("area", district.countryId);
		paramsMap.put("community_id", countryId);
		paramsMap.put("detailAddress", detail);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/bindAddress.html?act=save", this, paramsMap, new ConnectUtil.CallBack() {

			@Override
			public void onSuccessCallBack(String result) {
				// Dismisses the dialog shown in onClick, held by the connectUtil field, not one
				// from this request's own ConnectUtil.
				connectUtil.progressDismiss();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 10000) {
						String  properid = json.optString("property_user_id");
						SHPUtils.saveParame(AlterServerLocationActivity.this, "properid", properid);
						ToastUtil.mackToastSHORT("\u5730\u5740\u4fdd\u5b58\u6210\u529f", AlterServerLocationActivity.this);
						//保存数据
						SHPUtils.saveParame(AlterServerLocationActivity.this,"curent_province",  provinceId);// 保存为当前的省id
						SHPUtils.saveParame(AlterServerLocationActivity.this,"curent_city", cityId);// 保存当前城市的id
						SHPUtils.saveParame(AlterServerLocationActivity.this,"curent_country",countryId); // 小区的id
						SHPUtils.saveParame(AlterServerLocationActivity.this,"country_name", villageText.getText().toString().trim());// 小区名字
						SHPUtils.saveParame(AlterServerLocationActivity.this,"province_name",  proviceText.getText().toString());// 保存为当前的省名字
						SHPUtils.saveParame(AlterServerLocationActivity.this,"city_name", CityNameText.getText().toString());// 保存为当前的城市名字
						SHPUtils.saveParame(AlterServerLocationActivity.this,"district_id", district.countryId);// 区县的id
						SHPUtils.saveParame(AlterServerLocationActivity.this,"district",districtText.getText().toString());// 保存为当前的区县名字
						SHPUtils.saveParame(AlterServerLocationActivity.this,"detail_location",detail);
					} else {
						ToastUtil.mackToastSHORT("\u5730\u5740\u4fdd\u5b58\u5931\u8d25", AlterServerLocationActivity.this);
						return;
					}
					// The broadcast is sent and the page is closed only on code 10000. A failure
					// code or a JSON parse error leaves the page open.
					Intent intent  = new Intent();
					intent.setAction("villageischange");
					sendBroadcast(intent);
					if(type!=1){
						Intent intent1 = new  Intent(AlterServerLocationActivity.this, MainActivity.class);
						startActivity(intent1);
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
			public void onFailureCallBack(HttpException error, String msg) {
				connectUtil.progressDismiss();
			}
		}, 1, "\u6b63\u5728\u7ed1\u5b9a\u60a8\u7684\u5730\u5740");
	}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Any returned Intent is taken as a choice, whatever resultCode is, and marks the page
	// changed.
	if(data!=null){
		ischange = true;
		// Choosing a level clears every level below it, since their ids belong to the old parent:
		// a new province clears city, district and community; a new city clears district and
		// community; a new district clears the community. Cleared fields become null, so the
		// onClick checks force the user to pick them again.
		if(requestCode==CITYREQEST_CODE){
			city  = (CityModel) data.getSerializableExtra("bean");
			CityNameText.setText(city.getName());
			country = null;
			district = null;
			villageText.setText("");
			districtText.setText("\u9009\u62e9\u533a\u53bf");
		}else if(requestCode==PROVICEREQEST_CODE){
			province = (ProvinceModel) data.getSerializableExtra("bean");
			proviceText.setText(province.getName());
			city = null;
			CityNameText.setText("\u9009\u62e9\u57ce\u5e02");
			country = null;
			villageText.setText("");
			district = null;
			districtText.setText("\u9009\u62e9\u533a\u53bf");
		}else if(requestCode==COUNTRYREQEST_CODE){
			// A community choice is the lowest level, so nothing else is cleared.
			country = (Country) data.getSerializableExtra("country");
			villageText.setText(country.getCountryName());
		}else if(requestCode == DISTRICT_REQEST_CODE){
			district = (Country) data.getSerializableExtra("country");
			districtText.setText(district.getCountryName());
			country = null;
			villageText.setText("");
		}
	}
	
}
/**
 * Posts the profile with the new real name and the current selection; head image and nickname are
 * sent only when stored values are non-null. Called only from the save click after every level was
 * checked non-null. On code 10000 it stores the new name and chains toBindingLocation; any other
 * code stops after dismissing the dialog, so the address is not saved.
 */
private void toSaveUserInfo(final String name) {
	HashMap<String, String> paramsMap = new HashMap<String, String>();
	String head  =  SHPUtils.getParame(getApplicationContext(), "userheadpath");
	if(head!=null){
		paramsMap.put("headimg", head);
	}
	String nickname =  SHPUtils.getParame(getApplicationContext(), "usernickname");
	if(nickname!=null){
		paramsMap.put("nickname", nickname);
	}
	paramsMap.put("realname", name);
	paramsMap.put("province", province.provinceId);
	paramsMap.put("city", city.cityId);
	paramsMap.put("village", country.countryId);
	paramsMap.put("address", detailLocation.getText().toString());
	paramsMap.put("area", district.countryId);
	// Uses the connectUtil field, the same object whose dialog was shown in onClick.
	connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/personSettings.html?act=save", this, paramsMap, new ConnectUtil.CallBack() {
		@Override
		public void onSuccessCallBack(String result) {
			connectUtil.progressDismiss();
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if(code==10000){
					//修改成功后也需要进行一些保存显示方面的操作
					SHPUtils.saveParame(AlterServerLocationActivity.this, "username", name);
					toBindingLocation(province.getProvinceId(),city.getCityId(),country.getCountryId(),detailLocation.getText().toString().trim());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				connectUtil.progressDismiss();
			}
		}
		@Override
		public void onFailureCallBack(HttpException error, String msg) {
			connectUtil.progressDismiss();
		}
	}, 1, "\u6b63\u4e3a\u60a8\u4fdd\u5b58\u8d44\u6599\uff0c\u7a0d\u7b49");
}

/**
 * With changes pending, back shows the discard dialog: its cancel callback finishes the page and
 * its confirm callback does nothing, leaving the user on the form. Without changes the default
 * back behaviour runs.
 */
@Override
public void onBackPressed() {
	if(ischange){
		MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {
			@Override
			public void dialogSure() {
			}
			@Override
			public void dialogCancle() {
				finish();
			}
		}, "\u662f\u5426\u653e\u5f03\u5bf9\u8d44\u6599\u7684\u4fee\u6539\uff1f",  "\u7ee7\u7eed\u7f16\u8f91", "\u653e\u5f03", "\u7ee7\u7eed\u7f16\u8f91");
	}else{
		super.onBackPressed();
	}
	
}
	
	
	/**
	 * Sets the title and wires the top-left back button with the same discard check as
	 * onBackPressed, except that without changes it calls finish directly.
	 */
	private void initTop(String title) {
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(title);
		findViewById(R.id.left_back_btn).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ischange){
							MyDialog.getDialogAndshow(AlterServerLocationActivity.this, new MyDialog.DialogCallBack() {
								@Override
								public void dialogSure() {}
								@Override
								public void dialogCancle() {
									finish();
								}
							}, "\u662f\u5426\u653e\u5f03\u5bf9\u8d44\u6599\u7684\u4fee\u6539\uff1f", "\u7ee7\u7eed\u7f16\u8f91", "\u653e\u5f03", "\u7ee7\u7eed\u7f16\u8f91");
						}else{
							finish();
						}
					}
				});
	}
	/**
	 * Marks the page changed on any edit of the name or detail address; the flag is set before the
	 * new text is applied, and the other two callbacks do nothing.
	 */
	private class Watcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			ischange= true;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
}
