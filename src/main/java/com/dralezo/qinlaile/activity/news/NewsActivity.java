/*
 * News screen with category tabs, a picture carousel header and a paged list. onCreate calls
 * initViews, which attaches the carousel header and the listeners, then getNewsType loads the
 * categories into toptitleList. The first category starts getData for page 1, and initTopTitle1
 * then builds one tab per category. getData posts page and typeid; on page 1 it rebuilds the
 * carousel and its dots, and it either replaces or extends newsList. Tab taps and pull-down reset
 * page to 1, while pull-up increments it. The fields page, typeid, newsList, imgViewList, dianList
 * and titleList are shared by these callbacks and by setDian.
 */
package com.dralezo.qinlaile.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.adapter.NewsAdapter;
import com.dralezo.qinlaile.activity.bean.NewsModule;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.AutoScrollViewPager;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private PullToRefreshView mRefresh;
	private ListView mListView;
	private View headview;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageView;
	private List<NewsModule> newsList;
	private NewsAdapter mAdapter;
	/**
	 * The 1-based page number sent as pagenum. Header refresh and tab taps reset it to 1, and
	 * footer refresh increments it before requesting.
	 */
	private int page = 1;
	/**
	 * Each entry holds "id" and "title" for one category. Its index equals the id and tag of that
	 * category's tab view.
	 */
	private List<Map<String, Object>> toptitleList = new ArrayList<Map<String,Object>>();
	private LinearLayout titleLayout;
	private LinearLayout layout;
	/**
	 * The current x offset of the underline, used as the start of the next translate animation.
	 */
	protected int mCurrentCheckedRadioLeft = 0;
    private AutoScrollViewPager mViewPager;
    private List<ImageView> imgViewList;
    private LinearLayout zhishiqi;
    /**
     * Dot views for the carousel. setDian reads them by the same index it uses for imgViewList.
     */
    private List<ImageView> dianList;
    private TextView head_title;
    private List<String> titleList;
    private RelativeLayout rela;
    protected String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		dianList = new ArrayList<ImageView>();
		newsList = new ArrayList<NewsModule>();
		InitTopView.initTop("新闻", this);
		initViews();
	}
	
	private void initViews(){
		mRefresh = (PullToRefreshView) findViewById(R.id.news_refresh);
		mRefresh.setOnHeaderRefreshListener(this);
		mRefresh.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.news_listview);
		// The header is added here, and the adapter is set later in getData once the first page
		// has been parsed.
		mListView.addHeaderView(addHeadView());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
				intent.putExtra("id",newsList.get(position-1).id);
				startActivity(intent);
			}
		});
		// The news list load starts from the category request, because the list needs a typeid.
		getNewsType();
	} 
	
	private View addHeadView(){
		headview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.news_head, null, false);
		setLunbo();
		return headview;
	}
	
	/**
	 * Runs only after toptitleList has been filled. It adds one tab per category, and the first
	 * tab starts highlighted.
	 */
	private void initTopTitle1() {
		titleLayout = (LinearLayout) findViewById(R.id.title_lay); 
		layout = (LinearLayout) findViewById(R.id.lay);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		for (int i = 0; i < toptitleList.size(); i++) {
			Map<String, Object> map = toptitleList.get(i);
			TextView radio = new TextView(this);
			radio.setText(map.get("title")+"");
			radio.setBackgroundColor(0x00ffffff);
			radio.setPadding(25, 0, 25, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, 17);
			radio.setLayoutParams(params);
			radio.setGravity(Gravity.CENTER);
			// Both the id and the tag are the index i. butListener parses the tag and looks the
			// tab up again with findViewById.
			radio.setId(i);
			radio.setTag(i+"");
			radio.setOnClickListener(butListener);
			if (i == 0) {
				// The underline width is left padding + text width + right padding. For example,
				// text measured at 60 px gives 25+60+25 = 110 px, with a height of 4.
				int itemWidth = (int) radio.getPaint().measureText(map.get("title")+"");
				int itemTotalWidth = radio.getPaddingLeft() + itemWidth + radio.getPaddingRight();
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(itemTotalWidth, 4));
				radio.setTextColor(getResources().getColor(R.color.green));
			}else{
				radio.setTextColor(getResources().getColor(R.color.gray_text));
			}
			layout.addView(radio);
		}
	}
	
	private View.OnClickListener butListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int radioButtonId = Integer.valueOf(v.getTag().toString());
			TextView rb = (TextView) findViewById(radioButtonId);
			// Treats child i of layout as tab i: the tapped tab turns green and every other tab
			// turns gray.
			for (int i = 0; i < toptitleList.size(); i++) {
				TextView bt = (TextView) layout.getChildAt(i);
				if (radioButtonId == i) {
					bt.setTextColor(NewsActivity.this.getResources().getColor(R.color.green));
				}else{
					bt.setTextColor(NewsActivity.this.getResources().getColor(R.color.gray_text));
				}
			}
			
			AnimationSet animationSet = new AnimationSet(true);
			TranslateAnimation translateAnimation;
			// Slides the underline from the previous tab's left edge to the tapped one.
			// setFillAfter keeps it at the end position.
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(true);
			animationSet.setDuration(300);
			mImageView.startAnimation(animationSet);
			mCurrentCheckedRadioLeft = rb.getLeft();//更新当前横线距离左边的距离
			// Scrolls the strip so that the tapped tab sits the rdo2 dimension from the left edge.
			mHorizontalScrollView.smoothScrollTo(mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rdo2), 0);
			mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight()-rb.getLeft(), 4));
			
			// A new category always starts again at page 1, and isload is false, so the list is
			// replaced rather than extended.
			page = 1;
			typeid = toptitleList.get(radioButtonId).get("id").toString();
			getData(1, false,typeid);
		}
	};
	
	//获取新闻的typeid
	private void getNewsType(){
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/newsType.html", this, null, new ConnectUtil.CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code")==10000) {
						JSONArray array = json.getJSONArray("typeList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonobj = array.getJSONObject(i);
							Map<String,Object> mapall = new HashMap<String, Object>();
							String id = jsonobj.getString("id");
							mapall.put("id", id);
							mapall.put("title", jsonobj.getString("name"));
							toptitleList.add(mapall);
							// Only the first category triggers a load. Its id is remembered in
							// typeid so that later refreshes use it.
							if (i==0) {
								typeid = id;
								getData(1, false,id);
							}
						}
						// The tabs are built once every category has been added to toptitleList.
						initTopTitle1();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				ToastUtil.mackToastLONG(result,getApplicationContext());
			}
		}, 0, "");
	}
	
	/**
	 * isshow is passed on to ConnectUtil together with the "正在加载" text. isload true adds the
	 * results to newsList, and false clears it first. typeId chooses the category.
	 */
	private void getData(int isshow,final boolean isload,String typeId){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pagenum", page+"");
		paramsMap.put("type", typeId);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/newsList.html", this, paramsMap, new ConnectUtil.CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				// Both refresh indicators are stopped, whichever one started the request.
				mRefresh.onFooterRefreshComplete();mRefresh.onHeaderRefreshComplete();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code")==10000) {
						// This server message marks the end of the data, and the method returns
						// before changing the carousel or the list.
						if ("没有更多新闻了".equals(json.getString("message"))) {
							ToastUtil.mackToastSHORT("没有更多新闻了", getApplicationContext());
							return;
						}
						// The carousel is rebuilt only for page 1, so loading more pages leaves it
						// untouched.
						if (page==1) {
							imgViewList = new ArrayList<ImageView>();
							JSONArray adsArray = json.getJSONArray("lunbo");
							int length = adsArray.length();
							titleList = new ArrayList<String>();
							for (int i = 0; i < length; i++) {
								JSONObject adsObj = adsArray.getJSONObject(i);
								final ImageView img = new ImageView(NewsActivity.this);
								// The tag holds the news id that the click opens in
								// NewsDetailActivity.
								img.setTag(adsObj.getString("id"));
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
										intent.putExtra("id",img.getTag().toString());
										startActivity(intent);
									}
								});
								MyApplication.getInstance().mImageLoader.display(img, "http://www.homeservice.example/"+adsObj.getString("cover_photo"), false);
								imgViewList.add(img);
								// Dot views are only created when there is more than one slide.
								if (length>1) {
									ImageView imgD = new ImageView(NewsActivity.this);
									dianList.add(imgD);
								}
								titleList.add(adsObj.getString("title"));
							}
							mViewPager.setAdapter(new HomeAdapter(imgViewList));
							// Auto-scroll every 3000 ms and the first dot highlight are set up
							// only when there is more than one slide.
							if (adsArray.length()>1) {
								mViewPager.setInterval(3000);
								mViewPager.startAutoScroll();
								mViewPager.setAutoScrollDurationFactor(3);
								mViewPager.setCurrentItem(0);
								setDian(0, zhishiqi);
							}
						}
						
						JSONArray newsarr = json.getJSONArray("list");
						// A load-more reply with an empty list shows a toast and returns, leaving
						// newsList unchanged.
						if (!isload) {
							newsList.clear();
						}else{
							//判断是否加载更多数据时候有数据
							if (newsarr.length()==0) {
								ToastUtil.mackToastLONG("没有更多数据",getApplicationContext());
								return;
							}
						}
						for (int i = 0; i < newsarr.length(); i++) {
							JSONObject newsobj = newsarr.getJSONObject(i);
							NewsModule mode = new NewsModule();
							mode.id = newsobj.getString("id");
							mode.title = newsobj.getString("title");
							mode.cover_photo = newsobj.getString("cover_photo");
							mode.news_from = newsobj.getString("news_from");
							// update_time is filled from the server's add_time field.
							mode.update_time = newsobj.getString("add_time");
							newsList.add(mode);
						}
						// The adapter is created once around newsList. Later replies pass the same
						// list object back through setdata.
						if(mAdapter == null){
							mAdapter = new NewsAdapter(newsList);
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter.setdata(newsList);
						}
						// A first page always scrolls back to the top, for example after a tab
						// switch.
						if (page==1) {
							mListView.smoothScrollToPosition(0);
						}
					}else{
						ToastUtil.mackToastLONG(json.getString("message"), NewsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				mRefresh.onFooterRefreshComplete();mRefresh.onHeaderRefreshComplete();
				// Only a failed load-more steps page back, so the next pull-up asks for the same
				// page again. For example, page 3 fails, page goes back to 2, and the next pull-up
				// requests 3.
				if (isload) {
					page--;// 加载失败的页下次再取
				}
			}
		}, isshow, "正在加载");
	}
	
	private void setLunbo() {
		mViewPager = (AutoScrollViewPager) headview.findViewById(R.id.home_viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				setDian(position, NewsActivity.this.zhishiqi);
			}
		});
		rela  = (RelativeLayout) headview.findViewById(R.id.home_viewpager_rela);
		// The carousel height is 0.64 of the screen width. For example, a width of 1080 gives a
		// height of 691.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonConfig.screenW,(int) (CommonConfig.screenW*0.64));  
		rela.setLayoutParams(lp);
		zhishiqi = (LinearLayout) headview.findViewById(R.id.zhishiqi);
		head_title = (TextView) headview.findViewById(R.id.head_title);
	}
	
	/**
	 * Clears the dot layout, re-adds one dot per slide with only position highlighted, and shows
	 * that slide's caption. It needs dianList and titleList to hold at least as many entries as
	 * imgViewList.
	 */
	public void setDian(int position,LinearLayout dianLayout) {
		dianLayout.removeAllViews();
		for (int i = 0; i < imgViewList.size(); i++) {
			ImageView img = dianList.get(i);
			if (i==position) {
				img.setImageResource(R.drawable.choice_dian);
			}else{
				img.setImageResource(R.drawable.unchoice_dian);
			}
			dianLayout.addView(img);
		}
		head_title.setText(titleList.get(position));
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is incremented before the request, and onFailureCallBack undoes it if the load
		// fails.
		page++;
		getData(0,true,typeid);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down reloads the current typeid from page 1, replacing the list.
		page = 1;
		getData(0,false,typeid);
	}
	
}
