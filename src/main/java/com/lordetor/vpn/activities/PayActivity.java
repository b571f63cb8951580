/*
 * Runs the membership purchase screen: it first lists the benefits of a member level, then, after
 * the buy button, a list of price options fetched from the server. Loading runs as a chain:
 * poastMem fetches the level list and keeps the first level's number, then poastPrice fetches
 * prices for that level and, outside language code 1001, starts Google Play billing setup. Tapping
 * a price either asks the server for an Alipay sign and hands it to AlipayUtil, or creates a
 * server order number and launches a billing purchase that carries that number as its developer
 * payload. A finished billing purchase is matched against the stored SKU and order number,
 * consumed, and checked with the server, which returns the new VIP remaining time shown in
 * tv_time.
 */
package com.lordetor.vpn.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.adpters.MemberIntroAdapter;
import com.lordetor.vpn.adpters.MemberPriceAdpter;
import com.lordetor.vpn.alipay.AliCallBack;
import com.lordetor.vpn.alipay.AlipayUtil;
import com.lordetor.vpn.alipay.AuthResult;
import com.lordetor.vpn.alipay.PayResult;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.models.OrderNumModle;
import com.lordetor.vpn.models.PayIntroModel;
import com.lordetor.vpn.models.PayModel;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.AdjustEvents;
import com.lordetor.vpn.utils.AnimaUtils;
import com.lordetor.vpn.utils.KeyUtil;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.ScreenUtils;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;
import com.lordetor.vpn.utils.util.IabHelper;
import com.lordetor.vpn.utils.util.IabResult;
import com.lordetor.vpn.utils.util.Inventory;
import com.lordetor.vpn.utils.util.Purchase;
import com.lordetor.vpn.widgets.CircleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fields hold state shared across asynchronous callbacks: skuData and skuList are filled together
 * by poastPrice, orderNum is set by getOrdnum and read back as the purchase payload, and mHelper
 * is non-null only while a billing helper exists.
 */
public class PayActivity extends BaseActivity {

    private static final String TAG = "PayActivity";
    private CircleView mAnimView;
    private RecyclerView memberIntroList, memberPriceList;
    private Button btn_buy;
    private ImageButton btn_back;
    private AnimaUtils animaUtils;
    private List<String> data;
    private List<PayModel> skuData;
    private MemberPriceAdpter priceAdpter;
    private MemberIntroAdapter introAdapter;
    private IabHelper mHelper;
    /**
     * Product id of the purchase launched last; mPurchaseFinishedListener only verifies a purchase
     * whose SKU equals this value.
     */
    private String SKU_GOODS = "";
    /**
     * Request code given to launchPurchaseFlow, so the purchase result comes back through
     * onActivityResult to mHelper.
     */
    private static final int RC_REQUEST = 1001;
    /**
     * Product ids kept in the same order as skuData; the inventory listener walks this list to
     * find purchases still owned.
     */
    private List<String> skuList;//需要查询的id

    //商品订单号
    private String orderNum = "";
    private double mPrice = 0.01;
    private String priceCode = "";
    private String dicription = "";
    private TextView tv_time;//member time
    /**
     * Becomes true only after an inventory query succeeds, not merely after setup; googlePay
     * refuses to start until then, and onDestroy uses it to decide whether to dispose the helper.
     */
    private boolean isGoogleInit = false;//谷歌支付初始化成功

    /**
     * Index into skuData of the last tapped price; the success paths read it to name the bought
     * price in the TDEvents event.
     */
    private int mPosition;
    /**
     * Member level number taken from the first entry of the level list; starts at 1 and is sent by
     * poastPrice as LevelNum.
     */
    private int leveNum = 1;
    private static final int PayssionRequestCode = 0x0;
    private static final int PaypalRequestCode = 0x1;
    /**
     * Set in onStop and cleared in onResume, so coming back to a screen that was stopped reloads
     * level and price data; the first onResume after onCreate does nothing.
     */
    private boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The toolbar is looked up here, so this must follow setContentView.
        initToolbar();
        initView();
    }

    @Override
    protected void initView() {
        skuData = new ArrayList<>();
        skuList = new ArrayList<>();
        data = new ArrayList<>();
        animaUtils = new AnimaUtils();
        mAnimView = (CircleView) findViewById(R.id.animView);
        memberIntroList = (RecyclerView) findViewById(R.id.view1);
        memberPriceList = (RecyclerView) findViewById(R.id.view2);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_time = (TextView) findViewById(R.id.tv_mem_time);
        // Shows the remaining time as VpnApplication.mActiveTime held when the screen was created;
        // the purchase paths rewrite this label later.
        tv_time.setText(String.format(getString(R.string.pay_member_time), ScreenUtils.getTime(this, VpnApplication.mActiveTime)));//vip买的剩余时间

        priceAdpter = new MemberPriceAdpter(this, skuData);
        introAdapter = new MemberIntroAdapter(data);
        memberIntroList.setLayoutManager(new LinearLayoutManager(this));
        memberIntroList.setHasFixedSize(true);
        memberIntroList.setAdapter(introAdapter);
        memberPriceList.setLayoutManager(new LinearLayoutManager(this));
        memberPriceList.setHasFixedSize(true);
        memberPriceList.setAdapter(priceAdpter);
        mAnimView.setBkColor(getResources().getColor(R.color.colorAccent));
        // Starts on the benefits page: intro list and buy button visible, price list and back
        // button hidden.
        init();

        priceAdpter.setListener(new MemberPriceAdpter.onItemClicked() {
            @Override
            public void itemClicked(int position) {
                // Every price tap, the Alipay path included, is blocked when
                // IabHelper.isSuportGoogleService is false.
                if (!IabHelper.isSuportGoogleService) {
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.google_tips_five));
                    return;
                }

                //支付的方式可以不同，中国的话支持支付宝等其他方式
                    if (LocaleHelper.getLanguageCode(PayActivity.this) == 1001) {
                        getAliySign(position);//获取支付宝签名
                    } else {
                        getOrdnum(position);//获取订单号
                    }
                // The position is stored after the request is enqueued; the callbacks that read
                // mPosition run after this method returns.
                mPosition = position;

            }
        });

        //购买跳转
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnimView.startSpring();
                // Buy moves from the benefits list to the price list; the back button calls the
                // same animation with the two lists swapped.
                animaUtils.translationRight(memberIntroList, memberPriceList, btn_buy, btn_back);
            }
        });

        //返回
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnimView.startSpring();
                animaUtils.translationRight(memberPriceList, memberIntroList, btn_buy, btn_back);
            }
        });

        // Starts the loading chain: levels, then prices, then billing setup.
        poastMem();//请求pk会员数据s
    }

    public void rulesClicked(View v) {//权益说明
        // Opens the benefits rules page in WebActivity with the current language code appended to
        // the query, then records a TDEvents event.
        startActivity(new Intent(this, WebActivity.class).putExtra("url", "http://api.vendor.example/Common/View?t=0&p=iAMUEIk%2fPbZNX1ftq6BbpA%3d%3d&langCode=" + LocaleHelper.getLanguageCode(this)));
        TDEvents.event(this, TDEvents.Event_BuyMember, TDEvents.Label_BuyMember_Rule);
    }

    /**
     * Confirmation dialog before ordering: the negative button opens MyInfoActivity instead of
     * paying, the positive one continues to getOrdnum with the same position.
     */
    private void showTips(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pay_dialog_tips_title))
                .setMessage(getString(R.string.pay_dialog_tips_msg))
                .setNegativeButton(getString(R.string.pay_dialog_tips_button_left), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(PayActivity.this, MyInfoActivity.class));
                    }
                }).setPositiveButton(getString(R.string.pay_dialog_tips_button_right), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getOrdnum(position);//获取订单号
            }
        }).show();
    }

    private void init() {
        memberIntroList.setVisibility(View.VISIBLE);
        memberPriceList.setVisibility(View.GONE);
        btn_buy.setVisibility(View.VISIBLE);
        btn_back.setVisibility(View.GONE);
    }

    @Override
    public void initToolbar() {
        // The inherited toolbar field is found and titled here before the base initToolbar runs.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pay_title));

        super.initToolbar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping mHelper makes the billing listeners return early and googlePay refuse until
        // poastPrice builds a new helper through initGooglePay; isStop is then flipped back to
        // false.
        if (isStop) {
            mHelper = null;
            poastMem();
            isStop = !isStop;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Creates a fresh IabHelper with the key from KeyUtil and starts setup; on success it queries
     * inventory, and only that query's success sets isGoogleInit.
     */
    private void initGooglePay() {

        /**
         * 初始化谷歌支付
         */
        String base64EncodedPublicKey = KeyUtil.base64EncodedPublicKey;
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.e(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    // Clearing the helper on setup failure makes onActivityResult and the billing
                    // listeners ignore later billing results.
                    mHelper = null;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    //获取会员等级信息
    private void poastMem() {

        // The loading dialog is dismissed in each callback path, including updateToken before it
        // resends the request.
        loadDialog.show(getFragmentManager(), "");

        Call<BaseModel<ArrayList<PayIntroModel>>> call = NetConfig.create(API.Pay.class).getMemLevelList(new Request<>(null));
        call.enqueue(new CustomCallBackExt<BaseModel<ArrayList<PayIntroModel>>>(this) {
            @Override
            public void response(Response<BaseModel<ArrayList<PayIntroModel>>> response) {
                loadDialog.dismiss();
                // Only the first level in the list is used for the title, the benefit rows and the
                // level number.
                if (response.body().isSuccess()) {
                    PayIntroModel introModel = response.body().getBody().get(0);
                    TextView tv_mem_title = (TextView) findViewById(R.id.mem_title);
                    tv_mem_title.setText(introModel.getLevelName());//设置会员名

                    data.clear();
                    // The description goes through replaceBlank and is split on semicolons, one
                    // benefit per row; for example "A;B;C" gives three rows.
                    data.addAll(Arrays.asList(VpnApplication.replaceBlank(introModel.getLevelDescription()).split(";")));//会员介绍
                    introAdapter.notifyDataSetChanged();

                    leveNum = introModel.getLevelNum();//vip 等级
                    // Prices are requested only after a successful level response, because they
                    // depend on leveNum.
                    poastPrice();
                }
            }

            @Override
            public void failure(Throwable t) {
                loadDialog.dismiss();
                if (t != null) {
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                }
            }

            @Override
            public void updateToken() {
                loadDialog.dismiss();
                // After a token refresh the same request is built again and enqueued with this
                // callback, so the reply goes through the same handling.
                NetConfig.create(API.Pay.class).getMemLevelList(new Request<>(null)).enqueue(this);

            }
        });
    }

    //通过会员等级获取 vip 列表
    private void poastPrice() {
        API.Pay.PayInfo payInfo = new API.Pay.PayInfo();
        // Sent as text; for example level 2 becomes "2".
        payInfo.LevelNum = "" + leveNum;
        if (LocaleHelper.getLanguageCode(PayActivity.this) == 1001) {
            payInfo.PayPlatformCode = "13";//支付宝支付的Code
        } else {
            payInfo.PayPlatformCode = "10";//谷歌支付的Code
        }

        Call<BaseModel<ArrayList<PayModel>>> call = NetConfig.create(API.Pay.class).getPriceList(new Request<API.Pay.PayInfo>(payInfo));
        call.enqueue(new CustomCallBackExt<BaseModel<ArrayList<PayModel>>>(this) {
            @Override
            public void response(Response<BaseModel<ArrayList<PayModel>>> response) {
                if (response.body().isSuccess()) {
                    // Both lists are rebuilt together, so index i of skuList always names the
                    // product of skuData entry i.
                    skuData.clear();
                    skuList.clear();
                    skuData.addAll(response.body().getBody());//赋值给 会员js
                    priceAdpter.setData(skuData);
                    priceAdpter.notifyDataSetChanged();

                    //需要支付的商品id组
                    for (int i = 0; i < skuData.size(); i++) {
                        skuList.add(skuData.get(i).getProductId());
                    }

                    // Billing setup starts only once the product ids are known, because the
                    // inventory listener reads skuList.
                    if (LocaleHelper.getLanguageCode(PayActivity.this) != 1001) {
                        initGooglePay();//再初始化 谷歌支付
                    }
                }
            }

            @Override
            public void failure(Throwable t) {

            }

            @Override
            public void updateToken() {
                NetConfig.create(API.Pay.class).getPriceList(new Request<API.Pay.PayInfo>(payInfo)).enqueue(this);
            }
        });
    }

    //查询库存的listener
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Used only after setup succeeded. It marks billing as ready, then looks for an owned
        // purchase of any listed product and consumes the first one found; the return stops the
        // loop, so at most one leftover purchase is consumed per query.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            // A null helper means setup failed or the screen was stopped or destroyed meanwhile,
            // so the result is ignored.
            if (mHelper == null) return;

            Purchase goodsPurchase;
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                isGoogleInit = true;
                for (int i = 0; i < skuList.size(); i++) {
                    goodsPurchase = inventory.getPurchase(skuList.get(i));
                    if (goodsPurchase != null) {
                        Log.e(TAG, "没有被消耗.先消耗");
                        mHelper.consumeAsync(goodsPurchase, mConsumeFinishedListener);
                        return;
                    }
                }
            }

        }
    };

    //从支付宝拿到sign
    private void getAliySign(int position) {

        // Asks the server for a signed Alipay order for the chosen PriceId and passes the returned
        // sign to alipay; a failure with a throwable shows warning_info.
        loadDialog.show(getFragmentManager(), "");

        API.Pay.PayInfo payInfo = new API.Pay.PayInfo();
        payInfo.PriceId = skuData.get(position).getPriceId();

        Call<BaseModel<OrderNumModle>> call = NetConfig.create(API.Pay.class).getAliySign(new Request<>(payInfo));
        call.enqueue(new CustomCallBackExt<BaseModel<OrderNumModle>>(PayActivity.this) {
            @Override
            public void response(Response<BaseModel<OrderNumModle>> response) {
                loadDialog.dismiss();
                if (response.body().isSuccess()) {
                    alipay(response.body().getBody().getSign());//调起支付宝支付
                }
            }

            @Override
            public void failure(Throwable t) {
                loadDialog.dismiss();
                if (t != null) {
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                }
            }

            @Override
            public void updateToken() {
                loadDialog.dismiss();
                NetConfig.create(API.Pay.class).getAliySign(new Request<>(payInfo)).enqueue(this);
            }
        });
    }

    //回调解析
    AliCallBack callBack = new AliCallBack(this) {
        @Override
        public void call(AuthResult result) {
            
        }

        @Override
        public void call(PayResult result) {
            Log.e("test", result.toString());
            String resultStatus = result.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
            if (TextUtils.equals(resultStatus, "9000")) {
                // On success the event names the price at mPosition, then getVIPtime reloads the
                // remaining time from the server rather than reading it from the payment result.
                TDEvents.event(PayActivity.this, TDEvents.Event_BuyMember, skuData.get(mPosition).getPriceName());
                ToastUtil.showToastBar(ToastUtil.Type.Hint, PayActivity.this.getString(R.string.google_tips_ten));
                getVIPtime();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // Status 8000 only shows the google_tips_eight hint; any other status besides 9000
                // shows nothing.
                ToastUtil.showToastBar(ToastUtil.Type.Warning, PayActivity.this.getString(R.string.google_tips_eight));
            }
        }

        @Override
        public void call(int what, Object result) {

        }
    };



    //获取谷歌支付订单号
    private void getOrdnum(int position) {

        // Creates a server order for the chosen PriceId; the returned pay number is kept in
        // orderNum and travels with the billing purchase as its developer payload, which
        // verifyDeveloperPayload later compares.
        loadDialog.show(getFragmentManager(), "");

        API.Pay.PayInfo payInfo = new API.Pay.PayInfo();
        payInfo.PriceId = skuData.get(position).getPriceId();

        Call<BaseModel<OrderNumModle>> call = NetConfig.create(API.Pay.class).createNewPayOrder(new Request<>(payInfo));
        call.enqueue(new CustomCallBackExt<BaseModel<OrderNumModle>>(PayActivity.this) {
            @Override
            public void response(Response<BaseModel<OrderNumModle>> response) {
                loadDialog.dismiss();
                if (response.body().isSuccess()) {
                    orderNum = response.body().getBody().getPayNumber();
                    // The product id comes from the same skuData entry whose PriceId was ordered.
                    googlePay(skuData.get(position).getProductId());
                }
            }

            @Override
            public void failure(Throwable t) {
                loadDialog.dismiss();
                if (t != null) {
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                }
            }

            @Override
            public void updateToken() {
                loadDialog.dismiss();
                NetConfig.create(API.Pay.class).createNewPayOrder(new Request<>(payInfo)).enqueue(this);
            }
        });
    }

    /**
     * 支付宝支付，中国
     */
    private void alipay(String sign) {
        // AlipayUtil receives this activity and the shared callBack, whose PayResult overload
        // handles the outcome.
        new AlipayUtil(this, callBack).Pay(sign);
    }


    /**
     * 谷歌
     *
     * @param SkuId 商品id
     */
    private void googlePay(String SkuId) {//商品id
        // Two guards in order: isGoogleInit false means no inventory query has succeeded and shows
        // google_tips_six; a null helper after that, for example one cleared by onResume, shows
        // google_tips_seven.
        if (!isGoogleInit) {
            ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.google_tips_six));
            return;
        }
        if (mHelper == null) {
            ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.google_tips_seven));
            return;
        }


        // Stored before launching so the purchase listener can match the returned SKU.
        SKU_GOODS = SkuId;
        Log.e("test", SkuId);

        // orderNum is passed as the extra data of the purchase, which comes back as the purchase's
        // developer payload.
        mHelper.launchPurchaseFlow(this, SkuId, RC_REQUEST,
                mPurchaseFinishedListener, orderNum);

    }

    //购买的callback
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A cancel is recognised by the result message containing "User canceled" and shows
        // google_tips_eight; other failures are only logged. A successful purchase of a SKU other
        // than SKU_GOODS is ignored.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing:  " + result);
                if (result.getMessage().contains("User canceled")) {
                    ToastUtil.showToastBar(ToastUtil.Type.Hint, getString(R.string.google_tips_eight));

                }

                // Oh noes!
                return;
            }

            if (purchase.getSku().equals(SKU_GOODS)) {//如果需要购买的等于查到的
                verifyDeveloperPayload(purchase);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling

        if (mHelper == null) {
            return;
        }

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * 验证,支付并消费商品
     */
    private void verifyDeveloperPayload(Purchase goodsPurchase) {
        // The purchase is accepted only when its developer payload equals the orderNum created for
        // it; a mismatch shows google_tips_nine and stops. On a match it is consumed and, without
        // waiting for that, sent to the server with the purchase token as CheckCode.
        if (goodsPurchase != null) {
            if (!goodsPurchase.getDeveloperPayload().equals(orderNum)) {
                ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.google_tips_nine));
            } else {
                mHelper.consumeAsync(goodsPurchase, mConsumeFinishedListener);
                //去后台验证订单
                Log.e("test", "token: " + goodsPurchase.getToken()
                        + "orderId: " + goodsPurchase.getOrderId()
                        + "sku: " + goodsPurchase.getSku());

                loadDialog.show(getFragmentManager(), "");

                API.Pay.PayInfo payInfo = new API.Pay.PayInfo();
                payInfo.CheckCode = goodsPurchase.getToken();
                // Without a billing order id, a local serial from getOutTradeNo is sent instead.
                if (TextUtils.isEmpty(goodsPurchase.getOrderId())) {
                    payInfo.SerialNumber = getOutTradeNo();//支付流水号
                } else {
                    payInfo.SerialNumber = goodsPurchase.getOrderId();
                }
                payInfo.PayNumber = goodsPurchase.getDeveloperPayload();//订单号，通过谷歌后台去验证

                Call<BaseModel<LoginModle>> call = NetConfig.create(API.Pay.class).checkOrder(new Request<>(payInfo));
                call.enqueue(new CustomCallBackExt<BaseModel<LoginModle>>(this) {
                    @Override
                    public void response(Response<BaseModel<LoginModle>> response) {
                        loadDialog.dismiss();
                        // The TDEvents event is recorded on every server response, success or not,
                        // naming the price at mPosition.
                        TDEvents.event(PayActivity.this, TDEvents.Event_BuyMember, skuData.get(mPosition).getPriceName());
                        if (response.body().isSuccess()) {
                            ToastUtil.showToastBar(ToastUtil.Type.Hint, getString(R.string.google_tips_ten));
                            LoginModle loginModle = response.body().getBody();
                            // The server's remaining time updates both the shared VpnApplication
                            // value and the label, so other screens reading mActiveTime see the
                            // new value.
                            int time = loginModle.getVipRemainTime();
                            VpnApplication.mActiveTime = time;//用户剩余会员时间
                            tv_time.setText(String.format(getString(R.string.pay_member_time), ScreenUtils.getTime(PayActivity.this, time)));

                            AdjustEvents.paymentEvent(PayActivity.this);
                        } else {
                            ToastUtil.showToastBar(ToastUtil.Type.Warning, response.body().getMessage());
                        }
                    }

                    @Override
                    public void failure(Throwable t) {
                        loadDialog.dismiss();
                    }

                    @Override
                    public void updateToken() {
                        // After a token refresh the order check is sent again with this same
                        // callback.
                        loadDialog.dismiss();
                        NetConfig.create(API.Pay.class).checkOrder(new Request<>(payInfo)).enqueue(this);
                    }
                });
            }
        }
    }

    /**
     * 谷歌消费的回调
     */
    IabHelper.OnConsumeFinishedListener
            mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Consumption errors are only logged; the purchase stays owned, and the inventory
                // query after the next setup tries to consume it again.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (mHelper == null) return;
                    if (!result.isSuccess()) {
                        // handle error
                        Log.e(TAG, "Error while consuming: " + result);
                    }
                }
            };

    /**
     * 生成一个唯一的订单号，支付的流水号
     *
     * @return
     */
    private String getOutTradeNo() {
        // Builds a serial from ten time digits in MMddHHmmss form followed by a random int, cut to
        // at most fifteen characters; for example time digits T with random 987654321 give T
        // followed by 98765, and a negative random contributes its minus sign.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // The min guards short results: time digits plus a random 7 make only 11 characters, and
        // substring to 15 would then fail.
        key = key.substring(0, Math.min(15, key.length()));
        return key;
    }

    //谷歌，支付宝，成功之后，需要去拿vip时间，重置vip的数据
    public void getVIPtime() {

        // Called from the Alipay success path; reloads the user profile and copies remaining VIP
        // time, the email-verified flag, and the connection count and limit into VpnApplication
        // before updating the label and sending the AdjustEvents payment event.
        Call<BaseModel<LoginModle>> call = NetConfig.create(API.User.class).getUserInfo(new Request<>(null));
        call.enqueue(new CustomCallBackExt<BaseModel<LoginModle>>(this) {
            @Override
            public void response(Response<BaseModel<LoginModle>> response) {
                if (response.body().isSuccess()) {
                    LoginModle loginModle = response.body().getBody();
                    VpnApplication.mActiveTime = loginModle.getVipRemainTime();
                    VpnApplication.isVerifyEmail = loginModle.isIsVerifyEmail();
                    VpnApplication.baseUserInfo.setConnectingCount(loginModle.getConnectingCount());
                    VpnApplication.baseUserInfo.setVpnConnectUpLimit(loginModle.getVpnConnectUpLimit());

                    tv_time.setText(String.format(getString(R.string.pay_member_time), ScreenUtils.getTime(PayActivity.this, VpnApplication.mActiveTime)));

                    AdjustEvents.paymentEvent(PayActivity.this);
                }
            }

            @Override
            public void failure(Throwable t) {

            }

            @Override
            public void updateToken() {
                NetConfig.create(API.User.class).getUserInfo(new Request<>(null)).enqueue(this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper is disposed only when isGoogleInit is true, meaning an inventory query
        // succeeded; otherwise the reference is just dropped.
        super.onDestroy();
        /**
         * 销毁
         */
        if (!isGoogleInit) {
            mHelper = null;
        } else {
            if (mHelper != null) mHelper.dispose();
            mHelper = null;
        }
    }

}
