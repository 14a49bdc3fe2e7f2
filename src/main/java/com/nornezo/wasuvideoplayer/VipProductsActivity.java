/*
 * VIP product list screen. onCreate fires two independent requests: products fill layout02 with
 * VipProductItemView rows, and the user's order records fill layout03. A buy tap on a row reaches
 * onBuy, which remembers the product in mProductInfo and either opens the login panel or posts
 * createOrder. The created order's price and order number feed doAliPay, which signs the order
 * string and runs the Alipay PayTask on a background thread. The result comes back through
 * mAlipayHandler. The success branch schedules message 99 on mRefleshHandler, which reloads both
 * lists and reruns autoLogin to refresh the stored VIP fields.
 */
package com.nornezo.wasuvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nornezo.alipay.OrderHelper;
import com.nornezo.alipay.Result;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.item.ProductInfo;
import com.nornezo.sdk.models.req.RequestBean;
import com.nornezo.sdk.models.req.RequestContent;
import com.nornezo.sdk.models.req.user.CreateOrderReq;
import com.nornezo.sdk.models.req.user.OrderListReq;
import com.nornezo.sdk.models.req.user.ProductsReq;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.ResponseContentBean;
import com.nornezo.sdk.models.resp.user.CreateOrderResp;
import com.nornezo.sdk.models.resp.user.OrderRecord;
import com.nornezo.sdk.models.resp.user.OrderRecordsResp;
import com.nornezo.sdk.models.resp.user.ProductsResp;
import com.nornezo.sdk.models.resp.user.UserLoginResp;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.components.OnBuyProductClickListener;
import com.nornezo.wasuvideoplayer.components.VipProductItemView;
import com.nornezo.wasuvideoplayer.components.VipRecordItemView;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;

/**
 * 会员商品列表
 * @ClassName: VipProductsActivity
 */
@ContentView(R.layout.activity_vip_products)
public class VipProductsActivity extends RootActivity implements
        View.OnClickListener, OnBuyProductClickListener {

    @ViewInject(R.id.tv_top_name)
    TextView tv_top_name;

    @ViewInject(R.id.btn_back)
    Button btn_back;

    @ViewInject(R.id.layout02)
    LinearLayout layout02;

    @ViewInject(R.id.layout03)
    LinearLayout layout03;

    /**
     * Holds the last parsed products body; every successful parse replaces it, even with null.
     */
    private ProductsResp mProductResp = null;

    /**
     * The product from the latest onBuy. The createOrder handler reads its name and description
     * later, so a second tap before the reply changes what is sent to payment.
     */
    private ProductInfo mProductInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the views are used below.
        ViewUtils.inject(this);
        tv_top_name.setText("会员");
        btn_back.setOnClickListener(this);
        // Both requests run concurrently, and their replies may arrive in either order.
        getProducts();
        getOrderList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending refresh message 99 so the delayed reload queued after payment does not
        // fire once the screen is destroyed.
        mRefleshHandler.removeMessages(99);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getPanelID() {
        return 35;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            PanelManage.getInstance().PopView(null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBuy(ProductInfo item) {
        mProductInfo = item;
        String userId = SharedPreferencesUtils.getInstance().get("USERID");
        // An empty id or "0" counts as logged out, the same rule the request builders use.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            // not logged in: open the login panel
            PanelManage.getInstance().PushView(30, null);
        } else {
            createOrder(item, userId);
        }
    }

    private void getProducts() {
        // Here the dialog opens before the request is posted, not in the handler's onStart;
        // getProductResponseHandler.onFinish closes it.
        MyProgressDialog.display(this);
        RequestBean reqBean = new RequestBean();
        RequestContent<ProductsReq> reqContent = new RequestContent<ProductsReq>();
        ProductsReq bodyBean = new ProductsReq();
        String userId = SharedPreferencesUtils.getInstance().get("USERID");
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            bodyBean.user_id = userId;
        }
        reqContent.setBody(bodyBean);
        reqBean.setRequest(reqContent);
        HttpDataClient.post("http://uc.vendor.example/member/index.php/App/Vip/getProducts", getApplicationContext(),
                reqBean, getProductResponseHandler, true);
    }

    AsyncHttpResponseHandler getProductResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (responseBody != null) {
                Type type = new TypeToken<ResponseBean<ProductsResp>>() {
                }.getType();
                ResponseBean resp = HttpHelper.parseContent(getBaseContext(),
                        responseBody, type, true);
                if (resp != null && resp.getResponse() != null) {
                    // Assigned before the null checks below, so a response without a body clears
                    // the previous value.
                    mProductResp = (ProductsResp) resp.getResponse().getBody();

                    LogUtil.i("resp=" + resp.toString());
                    // Old rows are removed only once a response envelope parsed, so a failed
                    // reload leaves the earlier list on screen.
                    layout02.removeAllViews();

                    if (mProductResp != null && mProductResp.products != null
                            && mProductResp.products.product != null) {
                        // Only the first product is marked recommended; with three products the
                        // flags are true, false, false.
                        boolean isRecommend = true;
                        for (ProductInfo info : mProductResp.products.product) {
                            layout02.addView(new VipProductItemView(
                                    VipProductsActivity.this, info,
                                    isRecommend, VipProductsActivity.this));
                            isRecommend = false;
                        }
                    }

                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {

        }

        @Override
        public void onFinish() {
            // Runs after success or failure. With no rows the layout becomes INVISIBLE, which
            // still keeps its space, not GONE.
            if (layout02.getChildCount() > 0) {
                layout02.setVisibility(View.VISIBLE);
            } else {
                layout02.setVisibility(View.INVISIBLE);
            }
            MyProgressDialog.closeDialog();
        }

    };

    private void createOrder(ProductInfo productInfo, String userId) {
        RequestBean reqBean = new RequestBean();
        RequestContent<CreateOrderReq> reqContent = new RequestContent<CreateOrderReq>();
        CreateOrderReq bodyBean = new CreateOrderReq();
        // Sends the catalogue price and product id; the payment step later uses the price the
        // server returns, not this one.
        bodyBean.user_id = userId;
        bodyBean.product_id = productInfo.product_id;
        bodyBean.price = productInfo.price;
        reqContent.setBody(bodyBean);
        reqBean.setRequest(reqContent);
        HttpDataClient.post("http://uc.vendor.example/member/index.php/App/Vip/createOrder", getApplicationContext(),
                reqBean, createOrderResponseHandler, true);
    }

    AsyncHttpResponseHandler createOrderResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (responseBody != null) {
                Type type = new TypeToken<ResponseBean<CreateOrderResp>>() {
                }.getType();
                ResponseBean resp = HttpHelper.parseContent(getBaseContext(),
                        responseBody, type, true);
                // A body that parses to nothing ends the flow without a toast; the failed toast
                // appears only for a missing body or onFailure.
                if (resp != null && resp.getResponse() != null
                        && resp.getResponse().getBody() != null) {
                    CreateOrderResp orderResp = (CreateOrderResp) resp.getResponse().getBody();
                    LogUtil.i("resp=" + resp.toString());
                    // Payment uses the server's price and order_num, paired with the locally
                    // remembered product name and description.
                    String price = orderResp.price;
                    // 调用支付宝支付
                    doAliPay(mProductInfo.product_name,
                            mProductInfo.product_desc, price,
                            orderResp.order_num);
                }
            } else {
                Toast.makeText(VipProductsActivity.this,
                        R.string.vip_create_order_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            Toast.makeText(VipProductsActivity.this,
                    R.string.vip_create_order_failed, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {

        }

        @Override
        public void onFinish() {

        }

    };

    private void getOrderList() {
        RequestBean reqBean = new RequestBean();
        RequestContent<OrderListReq> reqContent = new RequestContent<OrderListReq>();
        OrderListReq orderListReq = new OrderListReq();
        String userId = SharedPreferencesUtils.getInstance().get("USERID");
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            orderListReq.user_id = userId;
        }
        // Asks for the first page with up to 50 records.
        orderListReq.page_count = 50L;
        orderListReq.page_no = 1L;
        reqContent.setBody(orderListReq);
        reqBean.setRequest(reqContent);
        HttpDataClient.post("http://uc.vendor.example/member/index.php/App/Trading/tradingrecords", getApplicationContext(),
                reqBean, orderListResponseHandler, true);
    }

    AsyncHttpResponseHandler orderListResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (responseBody != null) {
                Type type = new TypeToken<ResponseBean<OrderRecordsResp>>() {
                }.getType();
                ResponseBean resp = HttpHelper.parseContent(getBaseContext(),
                        responseBody, type, true);
                if (resp != null && resp.getResponse() != null) {
                    OrderRecordsResp body = (OrderRecordsResp) resp.getResponse().getBody();
                    if (body != null && body.records != null
                            && body.records.size() > 0) {
                        // Cleared only when at least one record arrived, so an empty result keeps
                        // the previous rows.
                        layout03.removeAllViews();
                        List<OrderRecord> records = body.records;
                        for (OrderRecord info : records) {
                            layout03.addView(new VipRecordItemView(
                                    VipProductsActivity.this, info));
                        }
                    }
                }
            }
            LogUtil.i("onSuccess=" + (responseBody != null ? new String(responseBody) : null));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            // Failures are only logged; layout03 visibility is still settled in onFinish.
            LogUtil.i("onFailure=" + error.toString());
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
            // Same visibility rule as the product list: no children means INVISIBLE.
            if (layout03.getChildCount() > 0) {
                layout03.setVisibility(View.VISIBLE);
            } else {
                layout03.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Same auto-login request as VipActivateCodeActivity. Here it is reached only from refresh
     * message 99, so stored VIP fields follow a payment.
     */
    private void autoLogin() {
        RequestBean reqBean = new RequestBean();
        RequestContent<UserLoginReq> reqContent = new RequestContent<UserLoginReq>();
        UserLoginReq bodyBean = new UserLoginReq();
        String userId = SharedPreferencesUtils.getInstance().get("USERID");
        if (Tools.isLogin()) {
            bodyBean.user_id = userId;
        }
        reqContent.setBody(bodyBean);
        reqBean.setRequest(reqContent);
        HttpDataClient.post("http://uc.vendor.example/member/index.php/App/Login/auto", getApplicationContext(),
                reqBean, autoLoginResponseHandler, true);
    }

    AsyncHttpResponseHandler autoLoginResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            if (responseBody != null) {
                Type type = new TypeToken<ResponseBean<UserLoginResp>>() {
                }.getType();
                ResponseBean resp = HttpHelper.parseContent(getBaseContext(),
                        responseBody, type, true);
                if (resp != null && resp.getResponse() != null) {
                    ResponseContentBean contentBean = resp
                            .getResponse();
                    UserLoginResp userResp = (UserLoginResp) contentBean.getBody();

                    // Without userinfo nothing is written; otherwise the id, name, email and VIP
                    // fields are overwritten, with numbers stored as strings.
                    if (userResp != null && userResp.userinfo != null) {
                        SharedPreferencesUtils.getInstance().put(
                                "USERID",
                                userResp.userinfo.user_id);
                        SharedPreferencesUtils.getInstance().put(
                                "USERNAME",
                                userResp.userinfo.name);
                        SharedPreferencesUtils.getInstance().put(
                                "USEREMAIL",
                                userResp.userinfo.email);
                        SharedPreferencesUtils.getInstance().put(
                                "VIP_DAYS",
                                "" + userResp.userinfo.vip_days);
                        SharedPreferencesUtils.getInstance().put(
                                "VIP_STATUS",
                                "" + userResp.userinfo.vip_status);
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {
        }

    };

    /**
     * 处理支付宝支付消息
     */
    Handler mAlipayHandler = new Handler() {
        // Created during field initialisation on the main thread, so the no-argument Handler binds
        // to the main looper and handleMessage may show Toasts.
        @Override
        public void handleMessage(Message msg) {
            // Every message is parsed into a Result before the switch, including the default case.
            Result alipayResult = new Result((String) msg.obj);
            switch (msg.what) {
            case 1: {
                // The status is compared as a string. Only "9000" takes the success branch; any
                // other value shows alipayResult.result, or the cancel text when that is empty.
                if ("9000".equals(alipayResult.resultStatus)) {
                    Toast.makeText(VipProductsActivity.this, "支付成功",
                            Toast.LENGTH_SHORT).show();
                    // Waits 3000 ms before refreshing lists and profile; onDestroy removes this
                    // message if it is still pending.
                    mRefleshHandler.sendEmptyMessageDelayed(99, 3000);
                } else {
                    String msgStr = alipayResult.result;
                    if (TextUtils.isEmpty(msgStr)) {
                        msgStr = getString(R.string.vip_pay_cancel);
                    }
                    Toast.makeText(VipProductsActivity.this, msgStr,
                            Toast.LENGTH_SHORT).show();
                }
            }
                break;
            // doAliPay only sends what = 1; this branch shows the whole Result text as a toast.
            case 2: {
                String alipayinfo = alipayResult.toString();
                Toast.makeText(VipProductsActivity.this, alipayinfo,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                // Any other message id shows the order-failed text.
                Toast.makeText(VipProductsActivity.this, "订购失败",
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * Also created on the main thread; message 99 is the single refresh trigger, sent after
     * payment and removed in onDestroy.
     */
    Handler mRefleshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 99:
                // The three requests are posted back to back and complete independently.
                getProducts();
                getOrderList();
                autoLogin();
                break;

            default:
                break;
            }
        }
    };

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void doAliPay(String subject, String body, String price,
            String order_num) {
        // If the UTF-8 encoding throws, info stays null and is still passed to the pay thread.
        String info = null;
        try {
            String orderInfo = OrderHelper.getOrderInfo(subject, body, price,
                    order_num);
            LogUtil.i("orderInfo=" + orderInfo);
            // The signature is URL-encoded as UTF-8 and appended in quotes, giving
            // orderInfo&sign="<encoded>"& followed by the sign-type part from OrderHelper.
            String sign = URLEncoder.encode(OrderHelper.sign(orderInfo),
                    "UTF-8");
            info = orderInfo + "&sign=\"" + sign + "\"&"
                    + OrderHelper.getSignType();
        } catch (UnsupportedEncodingException e) {
        }

        LogUtil.i("info=" + info);

        final String orderInfo_ = info;
        // PayTask.pay blocks until the payment UI returns, so it runs on its own thread and posts
        // the result back instead of touching views.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipProductsActivity.this);
                String result = alipay.pay(orderInfo_);
                Message msg = new Message();
                // what = 1 selects the result branch in mAlipayHandler; the raw result string
                // travels in obj.
                msg.what = 1;
                msg.obj = result;
                mAlipayHandler.sendMessage(msg);
            }
        };
        payThread.start();
    }
}
