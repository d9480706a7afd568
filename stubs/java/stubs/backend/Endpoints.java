// Stand-in for the delivery app's backend server: what each api_* endpoint does with the state.
package stubs.backend;

import com.biz.util.AES;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import stubs.backend.BackendState.Item;
import stubs.backend.BackendState.Member;
import stubs.backend.BackendState.Order;
import stubs.backend.BackendState.Rider;
import stubs.backend.BackendState.Ticket;
import stubs.backend.BackendState.Token;
import stubs.backend.BackendState.TrackReport;

/**
 * The backend endpoints the app calls (init, login, order lists, delivery steps, payment, calls,
 * tickets, OSS credentials, track reports), by the name of their api_* string. They apply the
 * order transitions (accept 1→2, cancel 2→1, start 2→3, arrive 3→4, finish 4→5, intercept, pay)
 * and answer wrong input with the codes the app handles. Callers hold the lock on the state.
 */
public class Endpoints {

    /** Unknown, expired or missing login: HttpRequest sends the rider back to the login screen. */
    public static final int CODE_TOKEN = 401;
    /** The token was replaced by a later login of the same rider. */
    public static final int CODE_OTHER_LOGIN = 1306;
    public static final int CODE_BAD_LOGIN = 1001;
    public static final int CODE_NO_MEMBER = 1002;
    public static final int CODE_MEMBER_INPUT = 1003;
    public static final int CODE_LOGIN_WAY = 1005;
    public static final int CODE_NO_BIND_PHONE = 1042;
    public static final int CODE_VERIFY_CODE = 1043;
    public static final int CODE_PHONE = 1044;
    public static final int CODE_VIRTUAL_NUMBER = 3036;
    public static final int CODE_NO_DELIVERY = 8001;
    public static final int CODE_STATUS = 8002;
    public static final int CODE_SIGN_INPUT = 8003;
    public static final int CODE_PAYMENT_NEEDED = 8004;
    public static final int CODE_NOT_PAID = 8010;
    public static final int CODE_PAY_EXCEPTION = 8011;
    public static final int CODE_PAY_CODE = 8012;
    public static final int CODE_FINISHED = 8016;
    public static final int CODE_OVERDUE = 8017;
    public static final int CODE_INTERCEPT = 8019;
    public static final int CODE_ID_CARD = 8021;
    public static final int CODE_TICKET = 8022;

    /** Access token lifetime. */
    public static final long TOKEN_TTL_SECONDS = 7200;

    /** One endpoint. */
    public interface Handler {
        Reply handle(Call call);
    }

    /** Thrown by an endpoint to answer with a non-OK code. */
    public static class Refusal extends RuntimeException {
        public final Reply reply;

        public Refusal(int code, String msg) {
            super(code + " " + msg);
            this.reply = Reply.fail(code, msg);
        }
    }

    private static final Comparator<Order> BY_DUE_TIME = Comparator
            .comparingLong((Order o) -> o.requestedDeliveryTime).thenComparing(o -> o.deliveryCode);
    private static final Comparator<Order> BY_SIGNING_TIME_DESC = Comparator
            .comparingLong((Order o) -> -o.signingTime).thenComparing(o -> o.deliveryCode);

    private final BackendState state;
    private final SecureRandom random = new SecureRandom();

    public Endpoints(BackendState state) {
        this.state = state;
    }

    /** Every endpoint, by the name of its api_* string. */
    public Map<String, Handler> handlers() {
        Map<String, Handler> m = new LinkedHashMap<>();
        m.put("api_init", this::init);
        m.put("api_init_upgrade", this::upgrade);
        m.put("api_user_login", this::login);
        m.put("api_user_detail", this::userDetail);
        m.put("api_user_auto_login", this::autoLogin);
        m.put("api_user_login_out", this::logout);
        m.put("api_delivery_my_order_list", this::myOrders);
        m.put("api_delivery_get_immediate_waiting_delivery", c -> waiting(c, 1));
        m.put("api_delivery_get_normal_waiting_delivery", c -> waiting(c, 2));
        m.put("api_delivery_search", this::search);
        m.put("api_delivery_his", this::history);
        m.put("api_delivery_detail_with_pay", this::detail);
        m.put("api_delivery_accept", this::accept);
        m.put("api_delivery_cancel", this::cancel);
        m.put("api_delivery_start", this::start);
        m.put("api_delivery_arrive", this::arrive);
        m.put("api_delivery_finish", this::finish);
        m.put("api_delivery_arrive_query_intercept_status", this::interceptStatus);
        m.put("api_delivery_arrive_update_intercept", this::updateIntercept);
        m.put("api_authIdentity", this::authIdentity);
        m.put("api_voice_center_call", this::voiceCall);
        m.put("api_voice_center_call_no_order", this::voiceCallNoOrder);
        m.put("api_search_member_tel", this::searchMember);
        m.put("api_get_verify_code", this::verifyCode);
        m.put("api_bind_phone", this::bindPhone);
        m.put("api_get_bind_phone", this::boundPhone);
        m.put("api_pay_scan_pay", this::scanPay);
        m.put("api_pay_native_pay", this::nativePay);
        m.put("api_pay_get_pay_result", this::payResult);
        m.put("api_pos_query_status", this::posStatus);
        m.put("api_pos_pay_notify", this::posNotify);
        m.put("api_ticket_apply", this::ticketApply);
        m.put("api_ticket_record", this::ticketRecords);
        m.put("api_sts_access_key_info", this::sts);
        m.put("api_delivery_track_report", this::trackReport);
        return m;
    }

    // ---- init, login, user

    Reply init(Call call) {
        return Reply.ok(state.init);
    }

    Reply upgrade(Call call) {
        return Reply.ok(state.upgrade);
    }

    Reply login(Call call) {
        String loginWay = call.text("loginWay");
        boolean knownWay = false;
        for (JsonElement way : state.init.getAsJsonArray("loginWays")) {
            knownWay |= loginWay.equals(way.getAsJsonObject().get("code").getAsString());
        }
        if (!knownWay) {
            throw new Refusal(CODE_LOGIN_WAY, "请选择登录平台");
        }
        Rider rider = state.rider(call.text("username"));
        // The app sends AES.toAesPwd(typed password).
        String password = call.str("password");
        if (rider == null || password == null || !rider.password.equals(AES.fromAesPwd(password))) {
            throw new Refusal(CODE_BAD_LOGIN, "账号或密码错误");
        }
        // A new login replaces the rider's earlier tokens.
        for (Token old : state.tokens.values()) {
            if (old.userId.equals(rider.user.userId)) {
                old.replaced = true;
            }
        }
        Token token = new Token();
        token.userId = rider.user.userId;
        token.expireTime = System.currentTimeMillis() + TOKEN_TTL_SECONDS * 1000;
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(accessToken, token);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", accessToken);
        result.put("token_type", "bearer");
        result.put("expires_in", TOKEN_TTL_SECONDS);
        result.put("scope", "app");
        result.put("userId", rider.user.userId);
        result.put("expire_time", token.expireTime);
        return Reply.ok(result);
    }

    Reply userDetail(Call call) {
        return Reply.ok(rider(call).user);
    }

    /**
     * The token comes in the body; the app sends an empty userId when it has no stored user, and
     * then the token names the rider. The app goes to the login screen on any non-OK code.
     */
    Reply autoLogin(Call call) {
        Token token = state.tokens.get(call.text("token"));
        String userId = call.text("userId");
        Rider rider = state.rider(userId.isEmpty() && token != null ? token.userId : userId);
        if (token == null || rider == null || !token.userId.equals(rider.user.userId)
                || token.expireTime <= System.currentTimeMillis()) {
            throw new Refusal(CODE_TOKEN, "登录已过期，请重新登录");
        }
        if (token.replaced) {
            throw new Refusal(CODE_OTHER_LOGIN, "账号已在其他设备登录");
        }
        return Reply.ok(rider.user);
    }

    Reply logout(Call call) {
        String userId = call.text("userId");
        Token header = call.token == null ? null : state.tokens.get(call.token);
        state.tokens.values().removeIf(t -> t == header || t.userId.equals(userId));
        return Reply.ok(null);
    }

    // ---- order lists

    Reply myOrders(Call call) {
        Rider rider = rider(call);
        List<Order> list = select(o -> isMine(rider, o) && !o.closed
                && o.deliveryStatus >= Order.STATUS_ACCEPTED && o.deliveryStatus <= Order.STATUS_ARRIVED);
        list.sort(BY_DUE_TIME);
        return Reply.ok(list);
    }

    Reply waiting(Call call, int priority) {
        rider(call);
        List<Order> list = select(o -> inPool(o) && o.deliveryPriority == priority);
        return Reply.ok(page(list, call.str("lastFlag"), call.integer("pageSize", 20)));
    }

    /** Waiting orders whose order code (or delivery code) contains the text. */
    Reply search(Call call) {
        rider(call);
        String text = call.text("orderCode");
        List<Order> list = select(o -> inPool(o) && !text.isEmpty()
                && (o.orderCode.contains(text) || o.deliveryCode.contains(text)));
        return Reply.ok(page(list, call.str("lastFlag"), call.integer("pageSize", 20)));
    }

    /** The rider's signed orders, newest first, filtered by type, code and signing date. */
    Reply history(Call call) {
        Rider rider = rider(call);
        int type = call.integer("deliveryType", 1);
        String code = call.text("deliveryCode");
        long from = call.lng("startDate", 0);
        long to = call.lng("endDate", 0);
        List<Order> list = select(o -> isMine(rider, o) && o.signType != null
                && (type == 1 || o.deliveryPriority == type - 1)
                && (code.isEmpty() || o.deliveryCode.contains(code))
                && (from == 0 || o.signingTime >= from)
                && (to == 0 || o.signingTime <= to));
        list.sort(BY_SIGNING_TIME_DESC);
        long amount = 0;
        for (Order o : list) {
            amount += o.orderAmount;
        }
        int total = list.size();
        List<Order> rows = after(list, BY_SIGNING_TIME_DESC, call.str("lastFlag"), call.integer("pageSize", 20));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("lastFlag", rows.isEmpty() ? call.str("lastFlag") : rows.get(rows.size() - 1).deliveryCode);
        result.put("orderTotal", total);
        result.put("orderAmount", amount);
        result.put("deliveryList", rows);
        return Reply.ok(result);
    }

    Reply detail(Call call) {
        Rider rider = rider(call);
        Order order = state.order(call.text("deliveryCode"));
        if (order == null || !(isMine(rider, order) || inPool(order))) {
            throw new Refusal(CODE_NO_DELIVERY, "配送单不存在");
        }
        return Reply.ok(order);
    }

    // ---- transitions

    Reply accept(Call call) {
        Rider rider = rider(call);
        Order order = state.order(call.text("deliveryCode"));
        if (order == null) {
            throw new Refusal(CODE_NO_DELIVERY, "配送单不存在");
        }
        if (order.interceptStatus == 1) {
            throw new Refusal(CODE_INTERCEPT, "客户已申请取消该订单");
        }
        if (!inPool(order)) {
            throw new Refusal(CODE_STATUS, "订单已被接单");
        }
        order.riderId = rider.user.userId;
        order.deliveryStatus = Order.STATUS_ACCEPTED;
        position(order, call);
        return Reply.ok(true);
    }

    /** Gives an accepted order back to the pool. */
    Reply cancel(Call call) {
        Order order = mine(rider(call), call.text("deliveryCode"));
        if (order.deliveryStatus != Order.STATUS_ACCEPTED) {
            throw new Refusal(CODE_STATUS, "只有待配送的订单可以取消");
        }
        order.riderId = null;
        order.deliveryStatus = Order.STATUS_WAIT_ACCEPT;
        position(order, call);
        return Reply.ok(true);
    }

    /** Starts every listed delivery, or none of them. */
    Reply start(Call call) {
        Rider rider = rider(call);
        JsonArray deliveries = call.array("deliveries");
        if (deliveries.size() == 0) {
            throw new Refusal(CODE_SIGN_INPUT, "请选择要配送的订单");
        }
        List<Order> orders = new ArrayList<>();
        for (JsonElement e : deliveries) {
            JsonObject d = e.getAsJsonObject();
            Order order = mine(rider, d.has("deliveryCode") ? d.get("deliveryCode").getAsString() : "");
            if (order.interceptStatus == 1) {
                throw new Refusal(CODE_INTERCEPT, "客户已申请取消订单" + order.orderCode);
            }
            if (order.deliveryStatus != Order.STATUS_ACCEPTED) {
                throw new Refusal(CODE_STATUS, "订单" + order.orderCode + "不是待配送状态");
            }
            orders.add(order);
        }
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            JsonObject d = deliveries.get(i).getAsJsonObject();
            order.deliveryStatus = Order.STATUS_DELIVERING;
            order.distance = d.has("distance") ? d.get("distance").getAsDouble() : 0;
            order.scheduledArrivalTime = d.has("scheduledArrivalTime") ? d.get("scheduledArrivalTime").getAsInt() : 0;
            position(order, call);
        }
        return Reply.ok(true);
    }

    Reply arrive(Call call) {
        Order order = mine(rider(call), call.text("deliveryCode"));
        if (order.interceptStatus == 1) {
            throw new Refusal(CODE_INTERCEPT, "客户已申请取消该订单");
        }
        if (order.deliveryStatus != Order.STATUS_DELIVERING) {
            throw new Refusal(CODE_STATUS, "订单不在配送中");
        }
        order.deliveryStatus = Order.STATUS_ARRIVED;
        order.remark = call.str("remark");
        order.pics = new ArrayList<>();
        for (JsonElement pic : call.array("pics")) {
            order.pics.add(pic.getAsString());
        }
        position(order, call);
        return Reply.ok(true);
    }

    /**
     * Signs an arrived order: all (0) or part (3) end it as delivered, refuse (1) and delay (2)
     * take it off the rider's list. Reasons must come from the init lists; an overdue full sign
     * needs an overdue reason (8017); valuables need the receiver's ID number; an unpaid amount
     * needs a payment.
     */
    Reply finish(Call call) {
        Order order = mine(rider(call), call.text("deliveryCode"));
        if (order.deliveryStatus == Order.STATUS_DONE) {
            throw new Refusal(CODE_FINISHED, "订单已完成签收");
        }
        if (order.interceptStatus == 1) {
            throw new Refusal(CODE_INTERCEPT, "客户已申请取消该订单");
        }
        if (order.deliveryStatus != Order.STATUS_ARRIVED || order.closed) {
            throw new Refusal(CODE_STATUS, "订单未送达，不能签收");
        }
        int signType = call.integer("signType", -1);
        long reason = call.lng("abnormalSignReason", 0);
        long now = System.currentTimeMillis();
        Map<String, Integer> signed = new HashMap<>();
        switch (signType) {
            case 0:
                if (order.requestedDeliveryTime <= now && !isReason("overdueReason", reason)) {
                    order.overdue = true;
                    throw new Refusal(CODE_OVERDUE, "订单已超时，请选择超时原因");
                }
                for (Item item : order.orderItems) {
                    signed.put(item.productCode, item.quantity);
                }
                break;
            case 1:
            case 2:
                if (!isReason(signType == 1 ? "rejectReason" : "delayedReason", reason)) {
                    throw new Refusal(CODE_SIGN_INPUT, signType == 1 ? "请选择拒收原因" : "请选择延迟原因");
                }
                if (signType == 2 && call.lng("delayTime", 0) <= now) {
                    throw new Refusal(CODE_SIGN_INPUT, "延迟时间必须晚于当前时间");
                }
                break;
            case 3:
                if (!isReason("sectionReason", reason)) {
                    throw new Refusal(CODE_SIGN_INPUT, "请选择部分签收原因");
                }
                int total = 0;
                int ordered = 0;
                for (JsonElement e : call.array("signItem")) {
                    JsonObject line = e.getAsJsonObject();
                    String code = line.has("productCode") ? line.get("productCode").getAsString() : "";
                    int quantity = line.has("signQuantity") ? line.get("signQuantity").getAsInt() : -1;
                    Item item = item(order, code);
                    if (item == null || quantity < 0 || quantity > item.quantity) {
                        throw new Refusal(CODE_SIGN_INPUT, "签收数量有误");
                    }
                    signed.put(code, quantity);
                    total += quantity;
                }
                for (Item item : order.orderItems) {
                    ordered += item.quantity;
                }
                if (total == 0 || total >= ordered) {
                    throw new Refusal(CODE_SIGN_INPUT, "签收数量有误");
                }
                break;
            default:
                throw new Refusal(CODE_SIGN_INPUT, "签收类型有误");
        }
        String idCard = call.str("idCard");
        int payType = call.integer("payType", 0);
        if (signType == 0 || signType == 3) {
            for (Item item : order.orderItems) {
                if ("ID_CARD".equals(item.checkType) && signed.getOrDefault(item.productCode, 0) > 0
                        && !idMatches(order, idCard)) {
                    throw new Refusal(CODE_ID_CARD, "身份校验未通过，请重新确认");
                }
            }
            if (order.unpaidAmount != null && order.unpaidAmount > 0) {
                if (payType == 3 || payType == 4 || payType == 5) {
                    throw new Refusal(CODE_NOT_PAID, "订单尚未支付完成");
                } else if (payType != 99) {
                    throw new Refusal(CODE_PAYMENT_NEEDED, "订单有未付金额，请选择支付方式");
                }
                // "Other": the rider collected the money another way.
                paid(order, 99);
            }
        }
        for (Item item : order.orderItems) {
            item.signQuantity = signed.getOrDefault(item.productCode, 0);
        }
        order.signType = signType;
        order.abnormalSignReason = reason;
        order.delayTime = signType == 2 ? call.lng("delayTime", 0) : 0;
        order.remark = call.str("remark");
        order.idCard = idCard;
        order.signingTime = now;
        if (signType == 0 || signType == 3) {
            order.deliveryStatus = Order.STATUS_DONE;
        } else {
            order.closed = true;
        }
        position(order, call);
        if ((signType == 0 || signType == 3) && order.couponName != null && !order.couponName.isEmpty()) {
            // The order carries a coupon: the app offers to apply for it.
            Map<String, Object> offer = new LinkedHashMap<>();
            offer.put("deliveryCode", order.deliveryCode);
            offer.put("orderCode", order.orderCode);
            offer.put("couponId", order.couponId);
            offer.put("couponName", order.couponName);
            offer.put("couponAmount", order.couponAmount);
            return Reply.ok(offer);
        }
        return Reply.ok(true);
    }

    Reply interceptStatus(Call call) {
        Rider rider = rider(call);
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement e : call.array("deliveryCodes")) {
            Order order = state.order(e.getAsString());
            if (order == null || !(isMine(rider, order) || order.riderId == null)) {
                continue;
            }
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("deliveryCode", order.deliveryCode);
            entity.put("orderCode", order.orderCode);
            entity.put("interceptStatus", order.interceptStatus);
            entity.put("curAmount", String.format(Locale.ROOT, "%.2f", order.orderAmount / 100.0));
            entity.put("idCard", order.idCard);
            result.add(entity);
        }
        return Reply.ok(result);
    }

    /** status 2: the delivery is stopped (the order leaves the lists); 3: delivery goes on. */
    Reply updateIntercept(Call call) {
        Rider rider = rider(call);
        Order order = state.order(call.text("deliverCode"));
        if (order == null || !(isMine(rider, order) || order.riderId == null)) {
            throw new Refusal(CODE_NO_DELIVERY, "配送单不存在");
        }
        if (order.interceptStatus != 1) {
            throw new Refusal(CODE_STATUS, "该订单没有待处理的取消申请");
        }
        int status = call.integer("status", 0);
        if (status == 2) {
            order.interceptStatus = 2;
            order.closed = true;
        } else if (status == 3) {
            order.interceptStatus = 3;
        } else {
            throw new Refusal(CODE_SIGN_INPUT, "拦截状态有误");
        }
        return Reply.ok("success");
    }

    Reply authIdentity(Call call) {
        Order order = mine(rider(call), call.text("deliveryCode"));
        if (!idMatches(order, call.str("idCard"))) {
            throw new Refusal(CODE_ID_CARD, "身份校验未通过，请重新确认");
        }
        return Reply.ok(true);
    }

    // ---- phones

    Reply voiceCall(Call call) {
        Rider rider = rider(call);
        Order order = state.orderByOrderCode(call.text("orderCode"));
        if (order == null || !isMine(rider, order)) {
            throw new Refusal(CODE_NO_DELIVERY, "订单不存在");
        }
        return Reply.ok(virtualNumber(rider, order.receiverMobile));
    }

    Reply voiceCallNoOrder(Call call) {
        Rider rider = rider(call);
        String mobile = call.text("mobile");
        if (mobile.isEmpty()) {
            Member member = state.member(call.text("memberId"));
            if (member == null) {
                throw new Refusal(CODE_NO_MEMBER, "未找到该会员");
            }
            mobile = member.mobile;
        }
        return Reply.ok(virtualNumber(rider, mobile));
    }

    Reply searchMember(Call call) {
        rider(call);
        String memberId = call.text("memberId");
        if (memberId.isEmpty()) {
            throw new Refusal(CODE_MEMBER_INPUT, "请输入会员编号");
        }
        Member member = state.member(memberId);
        if (member == null) {
            throw new Refusal(CODE_NO_MEMBER, "未找到该会员");
        }
        return Reply.ok(member);
    }

    /** "Sends" an SMS code to the phone; tests read it through BackendServer.sentCode. */
    Reply verifyCode(Call call) {
        rider(call);
        String tel = call.text("tel");
        if (!tel.matches("1\\d{10}")) {
            throw new Refusal(CODE_PHONE, "手机号格式不正确");
        }
        String code = state.verifyCodes.get(tel);
        if (code == null) {
            code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        }
        state.sentCodes.put(tel, code);
        return Reply.ok(null);
    }

    Reply bindPhone(Call call) {
        Rider rider = rider(call);
        String tel = call.text("tel");
        String sent = state.sentCodes.get(tel);
        if (sent == null || !sent.equals(call.text("verifyCode"))) {
            throw new Refusal(CODE_VERIFY_CODE, "验证码错误");
        }
        state.sentCodes.remove(tel);
        rider.bindTel = tel;
        return Reply.ok(true);
    }

    Reply boundPhone(Call call) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userBindTel", rider(call).bindTel);
        return Reply.ok(info);
    }

    // ---- payment

    Reply scanPay(Call call) {
        Order order = mine(rider(call), call.text("deliveryCode"));
        payable(order);
        String authCode = call.text("authCode");
        // WeChat pay codes: 18 digits from 10 to 15; Alipay: 16 to 24 digits from 25 to 30.
        if (authCode.matches("1[0-5]\\d{16}")) {
            paid(order, 4);
        } else if (authCode.matches("(2[5-9]|30)\\d{14,22}")) {
            paid(order, 5);
        } else {
            throw new Refusal(CODE_PAY_CODE, "付款码无效");
        }
        return Reply.ok(true);
    }

    /** Hands out the merchant QR code picture; the customer's wallet then opens its pay link. */
    Reply nativePay(Call call) {
        Order order = mine(rider(call), call.text("deliveryCode"));
        int payType = call.integer("payType", 0);
        if (payType != 4 && payType != 5) {
            throw new Refusal(CODE_SIGN_INPUT, "支付方式有误");
        }
        payable(order);
        order.nativePayType = payType;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("codeUrl", call.baseUrl + "pay/qr/" + order.deliveryCode + ".png");
        info.put("codeImgUrl", call.baseUrl + "pay/qr/" + order.deliveryCode + ".png");
        return Reply.ok(info);
    }

    Reply payResult(Call call) {
        Order order = mine(rider(call), call.text("deliveryCode"));
        if (order.payError) {
            throw new Refusal(CODE_PAY_EXCEPTION, "订单支付异常，请使用其他方式收款");
        }
        if (order.payStatus != Order.PAY_STATUS_PAID) {
            throw new Refusal(CODE_NOT_PAID, "订单未支付");
        }
        return Reply.ok(true);
    }

    /** The link in the merchant QR code, opened by the customer's wallet: pays the order. */
    public Reply walletPays(String deliveryCode) {
        Order order = state.order(deliveryCode);
        if (order == null || order.nativePayType == 0) {
            throw new Refusal(CODE_NO_DELIVERY, "收款码无效");
        }
        payable(order);
        paid(order, order.nativePayType);
        return Reply.ok(true);
    }

    /** The merchant QR code's content for an order that has one, else null. */
    public String payLink(String deliveryCode, String baseUrl) {
        Order order = state.order(deliveryCode);
        return order == null || order.nativePayType == 0 ? null : baseUrl + "pay/native/" + deliveryCode;
    }

    Reply posStatus(Call call) {
        Rider rider = rider(call);
        Order order = state.orderByOrderCode(call.text("orderCode"));
        if (order == null || !isMine(rider, order)) {
            throw new Refusal(CODE_NO_DELIVERY, "订单不存在");
        }
        return Reply.ok(order.payStatus == Order.PAY_STATUS_PAID && order.payType == 3 ? "SUCCESS" : "NOTPAY");
    }

    /** The POS terminal's result: amount is in fen, padded to 12 digits. */
    Reply posNotify(Call call) {
        Rider rider = rider(call);
        Order order = state.orderByOrderCode(call.text("orderCode"));
        if (order == null || !isMine(rider, order)) {
            return Reply.ok("NOT_EXIST");
        }
        if (order.payStatus == Order.PAY_STATUS_PAID && order.payType == 3) {
            return Reply.ok("SUCCESS");
        }
        long amount;
        try {
            amount = Long.parseLong(call.text("amount"));
        } catch (NumberFormatException e) {
            return Reply.ok("ERROR");
        }
        if (!call.text("reason").isEmpty() || order.unpaidAmount == null || amount != order.unpaidAmount) {
            return Reply.ok("FAIL");
        }
        paid(order, 3);
        return Reply.ok("SUCCESS");
    }

    // ---- tickets

    Reply ticketApply(Call call) {
        Rider rider = rider(call);
        Order order = mine(rider, call.text("deliveryCode"));
        if (order.deliveryStatus != Order.STATUS_DONE || order.couponName == null || order.couponName.isEmpty()) {
            throw new Refusal(CODE_TICKET, "该订单没有可发放的优惠券");
        }
        Ticket ticket = new Ticket();
        ticket.id = String.format(Locale.ROOT, "T%05d", state.tickets.size() + 1);
        ticket.orderCode = order.orderCode;
        ticket.deliveryCode = order.deliveryCode;
        ticket.couponId = order.couponId;
        ticket.couponName = order.couponName;
        ticket.couponAmount = order.couponAmount;
        ticket.status = 1;
        ticket.riderId = rider.user.userId;
        state.tickets.add(ticket);
        // Applied once: the history no longer offers it.
        order.couponName = null;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("couponUsePlatformName", state.couponUsePlatformName);
        return Reply.ok(result);
    }

    /** The rider's records, newest first, page from 0. */
    Reply ticketRecords(Call call) {
        Rider rider = rider(call);
        List<Ticket> mine = new ArrayList<>();
        for (Ticket ticket : state.tickets) {
            if (rider.user.userId.equals(ticket.riderId)) {
                mine.add(0, ticket);
            }
        }
        int size = Math.max(1, call.integer("pageSize", 10));
        int from = Math.max(0, call.integer("page", 0)) * size;
        return Reply.ok(from >= mine.size() ? new ArrayList<>() : mine.subList(from, Math.min(mine.size(), from + size)));
    }

    // ---- OSS, track

    Reply sts(Call call) {
        rider(call);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("accessKeyId", state.oss.accessKeyId);
        result.put("accessKeySecret", state.oss.accessKeySecret);
        result.put("securityToken", state.oss.securityToken);
        result.put("expiration", Instant.now().plusSeconds(state.oss.ttlSeconds).truncatedTo(ChronoUnit.SECONDS).toString());
        result.put("endpoint", state.oss.endpoint.replace("{base}", call.baseUrl));
        result.put("bucketName", state.oss.bucketName);
        result.put("androidEndpoint", state.oss.androidEndpoint.replace("{base}", call.baseUrl));
        return Reply.ok(result);
    }

    /** Stores the TrackReqVo; success is code 200, the only code the app accepts here. */
    Reply trackReport(Call call) {
        Rider rider = rider(call);
        if (call.body == null || !call.body.isJsonObject() || !call.params.has("trackDetails")
                || !call.params.get("trackDetails").isJsonArray()) {
            throw new Refusal(CODE_SIGN_INPUT, "轨迹数据有误");
        }
        TrackReport report = new TrackReport();
        report.userId = rider.user.userId;
        report.body = call.body.getAsJsonObject();
        state.trackReports.add(report);
        return Reply.ok(200, null);
    }

    // ---- helpers

    /**
     * The rider a request acts for: the `token` header must be live; the userId comes from the
     * parameters, else from the token.
     */
    private Rider rider(Call call) {
        Token token = call.token == null ? null : state.tokens.get(call.token);
        if (token == null || token.expireTime <= System.currentTimeMillis()) {
            throw new Refusal(CODE_TOKEN, "登录已失效，请重新登录");
        }
        if (token.replaced) {
            throw new Refusal(CODE_OTHER_LOGIN, "账号已在其他设备登录");
        }
        String userId = call.text("userId");
        Rider rider = state.rider(userId.isEmpty() ? token.userId : userId);
        if (rider == null || !token.userId.equals(rider.user.userId)) {
            throw new Refusal(CODE_TOKEN, "用户不存在，请重新登录");
        }
        return rider;
    }

    private static boolean isMine(Rider rider, Order order) {
        return rider.user.userId.equals(order.riderId);
    }

    private static boolean inPool(Order order) {
        return order.riderId == null && !order.closed && order.deliveryStatus == Order.STATUS_WAIT_ACCEPT;
    }

    private Order mine(Rider rider, String deliveryCode) {
        Order order = state.order(deliveryCode);
        if (order == null || !isMine(rider, order)) {
            throw new Refusal(CODE_NO_DELIVERY, "配送单不存在");
        }
        return order;
    }

    private List<Order> select(Predicate<Order> filter) {
        long now = System.currentTimeMillis();
        List<Order> list = new ArrayList<>();
        for (Order order : state.orders) {
            if (order.deliveryStatus < Order.STATUS_DONE && !order.closed) {
                order.overdue = order.requestedDeliveryTime <= now;
            }
            if (filter.test(order)) {
                list.add(order);
            }
        }
        return list;
    }

    /** HttpPageEntity of the rows after the lastFlag row, by due time. */
    private Map<String, Object> page(List<Order> list, String lastFlag, int pageSize) {
        list.sort(BY_DUE_TIME);
        int size = Math.max(1, pageSize);
        List<Order> rows = after(list, BY_DUE_TIME, lastFlag, size);
        int start = rows.isEmpty() ? list.size() : list.indexOf(rows.get(0));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageSize", size);
        page.put("pageNo", start / size + 1);
        page.put("pageTotal", (list.size() + size - 1) / size);
        page.put("lastFlag", rows.isEmpty() ? lastFlag : rows.get(rows.size() - 1).deliveryCode);
        page.put("deliveryVos", rows);
        return page;
    }

    /**
     * Up to pageSize rows of the sorted list that come after the order named by lastFlag (its
     * deliveryCode; "0" or empty = from the start). The cursor order need not be in the list any
     * more, so rows taken meanwhile don't shift the pages.
     */
    private List<Order> after(List<Order> sorted, Comparator<Order> order, String lastFlag, int pageSize) {
        Order cursor = lastFlag == null || lastFlag.isEmpty() || "0".equals(lastFlag) ? null : state.order(lastFlag);
        List<Order> rows = new ArrayList<>();
        for (Order o : sorted) {
            if (rows.size() >= Math.max(1, pageSize)) {
                break;
            }
            if (cursor == null || order.compare(o, cursor) > 0) {
                rows.add(o);
            }
        }
        return rows;
    }

    private boolean isReason(String list, long id) {
        for (JsonElement e : state.init.getAsJsonArray(list)) {
            if (String.valueOf(id).equals(e.getAsJsonObject().get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static Item item(Order order, String productCode) {
        for (Item item : order.orderItems) {
            if (item.productCode.equals(productCode)) {
                return item;
            }
        }
        return null;
    }

    private static boolean idMatches(Order order, String idCard) {
        return order.receiverIdCard != null && idCard != null && order.receiverIdCard.equalsIgnoreCase(idCard.trim());
    }

    private static void payable(Order order) {
        if (order.payError) {
            throw new Refusal(CODE_PAY_EXCEPTION, "订单支付异常，请使用其他方式收款");
        }
        if (order.payStatus == Order.PAY_STATUS_PAID) {
            throw new Refusal(CODE_PAY_EXCEPTION, "订单已支付，请勿重复收款");
        }
    }

    private static void paid(Order order, int payType) {
        if (order.unpaidAmount != null) {
            order.paidAmount += order.unpaidAmount;
        }
        order.unpaidAmount = 0L;
        order.payStatus = Order.PAY_STATUS_PAID;
        order.payType = payType;
        order.nativePayType = 0;
    }

    /** Records the rider's position sent with an action. */
    private static void position(Order order, Call call) {
        if (call.has("longitude") && call.has("latitude")) {
            order.riderLongitude = call.dbl("longitude", order.riderLongitude);
            order.riderLatitude = call.dbl("latitude", order.riderLatitude);
        }
    }

    /** A virtual number linking the rider's bound phone to the other party (3036 when none is free). */
    private Map<String, Object> virtualNumber(Rider rider, String mobile) {
        if (rider.bindTel == null || rider.bindTel.isEmpty()) {
            throw new Refusal(CODE_NO_BIND_PHONE, "请先绑定手机号");
        }
        String pair = rider.bindTel + "|" + mobile;
        String number = state.virtualBindings.get(pair);
        if (number == null) {
            for (String candidate : state.virtualNumbers) {
                if (!state.virtualBindings.containsValue(candidate)) {
                    number = candidate;
                    break;
                }
            }
            if (number == null) {
                throw new Refusal(CODE_VIRTUAL_NUMBER, "虚拟号码分配失败，请稍后再试");
            }
            state.virtualBindings.put(pair, number);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("phoneTrumpet", number);
        info.put("userBindTel", rider.bindTel);
        info.put("isError", false);
        info.put("flag", false);
        info.put("errorCount", 0);
        return info;
    }
}
