/*
 * Lets the user add a new delivery address or edit or delete an existing one, with province, city
 * and district chosen through chained server lookups. onCreate picks the mode from the "type"
 * extra: an empty string means add, and any other value means edit, which loads a ReceiptAddress
 * extra into the form. The id fields proviceId, cityId and countryId are shared by the location
 * shortcut, the picker dialog and onActivityResult, and choosing a higher level clears the levels
 * below it. upLoadData and delect post to the server and finish the screen when the reply code is
 * 10000. The ischange flag decides whether leaving asks the user to confirm discarding edits.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.CityModel;
import com.dralezo.qinlaile.activity.bean.Country;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;
import com.dralezo.qinlaile.activity.bean.ReceiptAddress;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ChoiceCityDialog;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAndAddReceiptAddressActivity extends Activity implements
		View.OnClickListener {
	/**
	 * An empty string means add mode. Any other value is the id of the address being edited, and
	 * it is sent as addr_id when saving or deleting.
	 */
	private String addrId;
	private TextView receiptNameText;
	private TextView receiptPhoneText;
	private EditText detailLocation;
	private TextView CityNameText;
	private TextView proviceText;
	private TextView villageText;
	private ProvinceModel province;
	private CityModel city;
	private Country district;
	private ImageView img;
	private TextView add_Address;
	private String cityId;
	/**
	 * District id, sent as area_id. A null or empty value blocks saving.
	 */
	private String countryId;
	private ReceiptAddress adddress;
	private TextView currectCityText;
	/**
	 * Set by text edits, the location shortcut and the default toggle. While it is true, both back
	 * paths show a discard confirmation instead of closing.
	 */
	private boolean ischange;
	/**
	 * Request codes matched in onActivityResult to tell which picker returned a result.
	 */
	private final int CITYREQEST_CODE = 0x2710;
	private final int PROVICEREQEST_CODE = 0x2711;
	private final int COUNTRYREQEST_CODE = 0x2712;
	/**
	 * Provinces, cities and districts are all parsed into Country objects holding only a name and
	 * an id, so one dialog can list any level.
	 */
	private ArrayList<Country> provinceList;
	protected ArrayList<Country> cityList;
	private String proviceId;
	protected ArrayList<Country> districtList;
	private ChoiceCityDialog dialog;
	/**
	 * Sent as is_default. "1" marks the address as the default and is kept in step with the parity
	 * of flag.
	 */
	private String is_default = "0";
	/**
	 * Click counter for the default toggle: odd means not default and even means default. It
	 * starts at 1, so the first click selects.
	 */
	private int flag = 1;
	/**
	 * Tells the picker dialog which level a confirmed item fills: 1 is province, 2 is city, 3 is
	 * district.
	 */
	protected int type = 1;
	/**
	 * The addr_info object from the coordinate lookup. It stays null until that request succeeds,
	 * and while it is null the switch button does nothing.
	 */
	protected JSONObject info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address_info);
		Intent intent = getIntent();
		addrId = intent.getStringExtra("type");

		initView();
		// In add mode the fields start empty, so the watchers can be attached right away.
		if ("".equals(addrId)) {
			// 新增
			initTop("新增收货地址");
			receiptNameText.addTextChangedListener(new Watcher());
			receiptPhoneText.addTextChangedListener(new Watcher());
			detailLocation.addTextChangedListener(new Watcher());
		} else {
			// 编辑
			initTop("编辑收货地址");
			// The address id fields are seeded from the passed address, so an unchanged address
			// can be saved without picking its region again.
			adddress = (ReceiptAddress) intent.getSerializableExtra("receiptaddress");
			proviceId = adddress.getProvinceId();
			cityId = adddress.getCityId();
			countryId = adddress.getAreaId();
			setData();
		}
		// Runs in both modes so the location shortcut is offered either way.
		getAutoLocationInfo();

	}

	/**
	 * Sends the stored lon and lat preferences as lng and lat and asks the server which area they
	 * fall in.
	 */
	public void getAutoLocationInfo() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("lng", SHPUtils.getParame(getApplicationContext(), "lon"));
		paramsMap.put("lat", SHPUtils.getParame(getApplicationContext(), "lat"));
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/getAreaInfo.html?act=getAreaInfoByCoords", this,
				paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// On code 10000 the reply's addr_info is kept for the switch button
							// and location_city is shown. On any other code the switch button
							// loses its listener, so tapping it does nothing.
							if (json.getInt("code") == 10000) {
								info = json.optJSONObject("addr_info");
								currectCityText.setText(json
										.getString("location_city"));
							} else {
								currectCityText.setText("自动定位失败");
								findViewById(R.id.switch_btn)
										.setOnClickListener(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
					}
				}, 0, "");
	}

	/**
	 * Fills the form from the address being edited. The watchers are attached only after the text
	 * is set, so loading the fields does not mark the form as changed.
	 */
	private void setData() {
		receiptNameText.setText(adddress.getReceiptName());
		if ("1".equals(adddress.getIs_default())) {
			img.setImageResource(R.drawable.checked);
			// flag 2 is even, which matches the checked state. The next click makes it 3, which is
			// odd and unchecks the box.
			flag = 2;
			is_default = "1";
		}
		receiptPhoneText.setText(adddress.getPhoneNum());
		detailLocation.setText(adddress.getDetailAddress());
		proviceText.setText(adddress.getProvinceName());
		CityNameText.setText(adddress.getCityName());
		villageText.setText(adddress.getAreaName());
		receiptNameText.addTextChangedListener(new Watcher());
		receiptPhoneText.addTextChangedListener(new Watcher());
		detailLocation.addTextChangedListener(new Watcher());
	}

	private void initView() {
		receiptNameText = (TextView) findViewById(R.id.receipt_name);
		receiptPhoneText = (TextView) findViewById(R.id.receipt_phone);
		img = (ImageView) findViewById(R.id.receipt_moren);
		img.setOnClickListener(this);
		add_Address = (TextView) findViewById(R.id.add_receiptaddress);
		// Add mode shows only the add button. Edit mode hides it and wires the edit and delete
		// buttons instead.
		if ("".equals(addrId)) {
			add_Address.setOnClickListener(this);
		} else {
			add_Address.setVisibility(View.GONE);
			findViewById(R.id.edit_receiptaddress).setOnClickListener(this);
			findViewById(R.id.delect_receiptaddress).setOnClickListener(this);
		}
		detailLocation = (EditText) findViewById(R.id.receipt_detail_location);
		proviceText = (TextView) findViewById(R.id.choice_provin);
		CityNameText = (TextView) findViewById(R.id.choice_city);
		villageText = (TextView) findViewById(R.id.choice_district);
		CityNameText.setOnClickListener(this);
		villageText.setOnClickListener(this);
		proviceText.setOnClickListener(this);
		currectCityText = (TextView) findViewById(R.id.laction_text);
		findViewById(R.id.switch_btn).setOnClickListener(this);
		findViewById(R.id.receipt_moren_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.switch_btn:
			// location info has not arrived yet
			if (info == null) {
				break;
			}
			// Copies the id and name of the area, province and city from info, replacing all three
			// levels in one step.
			ischange = true;
			district = new Country();
			province = new ProvinceModel();
			city = new CityModel();
			JSONObject area = info.optJSONObject("area");
			countryId = area.optString("id");
			district.countryName = area.optString("name");

			JSONObject provinceJSON = info.optJSONObject("province");
			proviceId = provinceJSON.optString("id");
			province.name = provinceJSON.optString("name");

			JSONObject cityJSON = info.optJSONObject("city");
			cityId = cityJSON.optString("id");
			city.name = cityJSON.optString("name");

			proviceText.setText(province.name);
			CityNameText.setText(city.name);
			villageText.setText(district.countryName);
			break;
		case R.id.choice_city:
			// type is set before the check, so the dialog targets cities even if this click is
			// refused.
			type = 2;
			// Cities can only be listed once a province id is known.
			if (proviceId == null) {
				ToastUtil.mackToastSHORT("请先选择城市", this);
				return;
			}
			toGetCity();
			break;
		case R.id.choice_provin:
			toGetProvince();
			// Resets the dialog to start the province, city, district sequence from the top.
			type = 1;
			break;
		case R.id.choice_district:
			type = 3;
			// Districts can only be listed once a city id is known.
			if (cityId == null) {
				ToastUtil.mackToastSHORT("请先选择城市", this);
				return;
			}
			toGetDistrict();
			break;
		case R.id.receipt_moren:
		case R.id.receipt_moren_text:
			ischange = true;
			// Example: starting from 1, the first click gives 2 (even, default "1"), and the
			// second click gives 3 (odd, default "0").
			flag++;
			if (flag % 2 == 0) {
				is_default = "1";
				img.setImageResource(R.drawable.checked);
			} else {
				is_default = "0";
				img.setImageResource(R.drawable.uncheck);
			}
			break;
		case R.id.add_receiptaddress:
			// 新增

			if (proviceId == null || "".equals(proviceId)) {
				ToastUtil.mackToastSHORT("请先选择省份", this);
				return;
			}
			if (cityId == null || "".equals(cityId)) {
				ToastUtil.mackToastSHORT("请先选择城市", this);
				return;
			}

			if (countryId == null || "".equals(countryId)) {
				ToastUtil.mackToastSHORT("请先选择区县", this);
				return;
			}

			upLoadData(proviceId, cityId, countryId);

			break;
		case R.id.delect_receiptaddress:
			// 删除
			delect();
			break;
		case R.id.edit_receiptaddress:
			// 编辑
			if (cityId == null || "".equals(cityId)) {
				ToastUtil.mackToastSHORT("请先选择城市", this);
				return;
			}
			if (countryId == null || "".equals(countryId)) {
				ToastUtil.mackToastSHORT("请先选择区县", this);
				return;
			}
			upLoadData(proviceId, cityId, countryId);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the detail text (trimmed), the name and the phone in that order, stopping at the
	 * first problem, then posts the form. Name and phone are not trimmed before their empty
	 * checks.
	 */
	private void upLoadData(String proid, String ciId, String araId) {
		String detail = detailLocation.getText().toString().trim();
		if ("".equals(detail)) {
			ToastUtil.mackToastSHORT("请填写详细地址", this);
			return;
		}
		String reName = receiptNameText.getText().toString();
		if ("".equals(reName)) {
			ToastUtil.mackToastSHORT("请填写收货人", this);
			return;
		}
		String phone = receiptPhoneText.getText().toString();
		if ("".equals(phone)) {
			ToastUtil.mackToastSHORT("请填写联系电话", this);
			return;
		}

		if (!CheckStringUtil.checkPhone(phone)) {
			ToastUtil.mackToastSHORT("手机号有误，重新输入", this);
			return;
		}
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The same submit endpoint serves both modes. addr_id is included only when editing.
		if (!"".equals(addrId)) {
			paramsMap.put("addr_id", addrId);
		}
		paramsMap.put("consignee", reName);
		paramsMap.put("mobile", phone);
		paramsMap.put("province_id", proid);
		paramsMap.put("city_id", ciId);
		paramsMap.put("area_id", araId);
		paramsMap.put("address", detail);
		paramsMap.put("is_default", is_default);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/addressAdd.html?act=submit", this, paramsMap,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							// The request has already been sent by the time this callback runs, so
							// the map is no longer needed.
							paramsMap.clear();
							JSONObject json = new JSONObject(result);
							// The server message is shown whatever the code is. Only code 10000
							// goes on to store the address and close the screen.
							ToastUtil.mackToastSHORT(json.getString("message"),
									EditAndAddReceiptAddressActivity.this);
							if (json.getInt("code") != 10000) {
								return;
							}
							// Example: province text "A", city "B", district "C" and detail "D"
							// are stored as "ABCD" under default_address.
							if("1".equals(is_default)){
								SHPUtils.saveParame(EditAndAddReceiptAddressActivity.this, "default_address",
										proviceText.getText().toString()+CityNameText.getText().toString()+villageText.getText().toString()+detail);
							}
							// Both save and delete return result code 888 before finishing, and
							// only on code 10000.
							setResult(888, new Intent());
							finish();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
					}
				}, 1, "正在提交");
	}

	/**
	 * Posts addr_id to the delete endpoint. Like saving, it closes the screen only on code 10000.
	 */
	private void delect() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		if (!"".equals(addrId)) {
			paramsMap.put("addr_id", addrId);
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/addressList.html?act=del", this, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							paramsMap.clear();
							JSONObject json = new JSONObject(result);
							ToastUtil.mackToastSHORT(json.getString("message"),
									EditAndAddReceiptAddressActivity.this);
							if (json.getInt("code") == 10000) {
								setResult(888, new Intent());
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
					}
				}, 1, "正在提交");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		// A new city clears the district id and its text. In edit mode the city is also written
		// into the loaded address.
		if (requestCode == CITYREQEST_CODE) {
			city = (CityModel) data.getSerializableExtra("bean");
			CityNameText.setText(city.getName());
			district = null;
			countryId = null;
			cityId = city.getCityId();
			if (!"".equals(addrId)) {
				adddress.setCityId(city.getCityId());
				adddress.setCityName(city.getName());
			}
			villageText.setText("");
		} else if (requestCode == PROVICEREQEST_CODE) {
			// A new province clears the city and the district, both their ids and their texts.
			province = (ProvinceModel) data.getSerializableExtra("bean");
			proviceText.setText(province.getName());
			city = null;
			cityId = null;
			countryId = null;
			proviceId = province.getProvinceId();
			if (!"".equals(addrId)) {
				adddress.setProvinceId(province.getProvinceId());
				adddress.setProvinceName(province.getName());
			}
			CityNameText.setText("");
			district = null;
			villageText.setText("");

		} else if (requestCode == COUNTRYREQEST_CODE) {
			// District results use the "country" extra key, while province and city results use
			// "bean".
			district = (Country) data.getSerializableExtra("country");
			countryId = district.getCountryId();
			if (!"".equals(addrId)) {
				adddress.setAreaId(district.getCountryId());
				adddress.setAreaName(district.getCountryName());
			}
			villageText.setText(district.getCountryName());
		}
	}

	/**
	 * Fetches the cities of proviceId and passes them to the picker dialog as Country items. Any
	 * code other than 10000 shows the server message instead.
	 */
	private void toGetCity() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("province_id", proviceId);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/addressAdd.html?act=getCity", this, map,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 10000) {
								cityList = new ArrayList<Country>();
								JSONArray cityArr = json
										.getJSONArray("citys");
								for (int i = 0; i < cityArr.length(); i++) {
									JSONObject cityJson = cityArr
											.getJSONObject(i);
									Country country = new Country();
									country.countryName = cityJson
											.getString("name");
									country.countryId = cityJson
											.getString("id");
									cityList.add(country);
								}
								showData(cityList);
							} else {
								ToastUtil.mackToastSHORT(
										json.getString("message"),
										EditAndAddReceiptAddressActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
					}
				}, 0, "正在为你获取城市信息");
	}

	/**
	 * Requests the submit page with no parameters and no act, and reads its provinces array into
	 * the dialog list.
	 */
	private void toGetProvince() {
		HashMap<String, String> map = new HashMap<String, String>();
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/addressAdd.html", this, map, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 10000) {
								provinceList = new ArrayList<Country>();
								JSONArray provinceArr = json
										.getJSONArray("provinces");
								for (int i = 0; i < provinceArr.length(); i++) {
									JSONObject provinceJson = provinceArr
											.getJSONObject(i);
									Country country = new Country();
									country.countryName = provinceJson
											.getString("name");
									country.countryId = provinceJson
											.getString("id");
									provinceList.add(country);
								}
								showData(provinceList);
							} else {
								ToastUtil.mackToastSHORT(
										json.getString("message"),
										EditAndAddReceiptAddressActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
					}
				}, 0, "正在为你获取区县信息");
	}

	/**
	 * Fetches the districts of cityId from the areas array and passes them to the picker dialog.
	 */
	private void toGetDistrict() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("city_id", cityId);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/addressAdd.html?act=getArea",
				EditAndAddReceiptAddressActivity.this, map,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 10000) {
								districtList = new ArrayList<Country>();
								JSONArray areaArr = json
										.getJSONArray("areas");
								for (int i = 0; i < areaArr.length(); i++) {
									JSONObject areaJson = areaArr
											.getJSONObject(i);
									Country country = new Country();
									country.countryName = areaJson
											.getString("name");
									country.countryId = areaJson
											.getString("id");
									districtList.add(country);
								}
								showData(districtList);
							} else {
								ToastUtil.mackToastSHORT(
										json.getString("message"),
										EditAndAddReceiptAddressActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
					}
				}, 0, "正在为你获取区县信息");
	}

	/**
	 * Builds the dialog on first use with a callback that steps through province, city and
	 * district. Later calls reuse the same dialog, show it again and replace its list.
	 */
	private void showData(List<Country> dataList) {
		if (dialog == null) {
			dialog = new ChoiceCityDialog();
			dialog.getDialogAndshow(EditAndAddReceiptAddressActivity.this,
					new ChoiceCityDialog.CityDialogCallBack() {

						@Override
						public void dialogSure(Country country) {
							// Example: confirming a province sets type to 2, clears the city and
							// district, and loads cities into the open dialog. Confirming a city
							// sets type to 3 and loads districts. Only confirming a district
							// closes the dialog.
							if (type == 1) {
								proviceId = country.countryId;
								proviceText.setText(country.countryName);
								type = 2;
								cityId = null;
								CityNameText.setText("选择城市");
								district = null;
								countryId = null;
								villageText.setText("选择区县");
								toGetCity();
							} else if (type == 2) {
								cityId = country.countryId;
								CityNameText.setText(country.countryName);
								type = 3;
								countryId = null;
								villageText.setText("选择区县");
								toGetDistrict();
							} else if (type == 3) {
								countryId = country.countryId;
								villageText.setText(country.countryName);
								dialog.dismiss();
							}

						}
					}, dataList);
		} else {
			dialog.show();
			dialog.setData(dataList);
		}
	}

	@Override
	public void onBackPressed() {
		// Without changes, the default back behaviour closes the screen at once.
		if (ischange) {
			// Only dialogCancle closes the screen. dialogSure leaves the user on the form.
			MyDialog.getDialogAndshow(EditAndAddReceiptAddressActivity.this, new MyDialog.DialogCallBack() {
				
				@Override
				public void dialogSure() {
					
				}
				
				@Override
				public void dialogCancle() {
					finish();
				}
			}, "是否放弃对资料的修改？", "继续编辑", "放弃", "继续编辑");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Marks the form as changed as soon as any edit to a watched field begins. The other two
	 * callbacks do nothing.
	 */
	private class Watcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			ischange = true;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Sets the title and makes the top back button follow the same discard-confirmation rule as
	 * onBackPressed.
	 */
	private void initTop(String title) {
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(title);
		findViewById(R.id.left_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ischange) {
					MyDialog.getDialogAndshow(EditAndAddReceiptAddressActivity.this, new MyDialog.DialogCallBack() {
						
						@Override
						public void dialogSure() {
							
						}
						
						@Override
						public void dialogCancle() {
							finish();
						}
					}, "是否放弃对资料的修改？", "继续编辑", "放弃", "继续编辑");
				} else {
					finish();
				}
			}
		});

	}

}
