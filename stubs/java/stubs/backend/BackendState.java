// Stand-in for the delivery app's backend server: the data it keeps (riders, orders, members,
// tickets, tokens, stored OSS objects), seeded from /backend-seed.json on the class path.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain objects that the endpoints change and tests may read. Gson field names are the app's
 * entity names; fields marked transient are kept by the server only: the seed file sets them (it is
 * read with a Gson that includes transient fields) but they are never sent to the app.
 */
public class BackendState {

    /** Seeded time offsets are turned into epoch milliseconds relative to this moment. */
    private static final long MINUTE = 60_000L;

    public List<Rider> riders = new ArrayList<>();
    public JsonObject init;
    public JsonElement upgrade;
    public List<Order> orders = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public List<Ticket> tickets = new ArrayList<>();
    /** Phone -> the code the SMS gateway sends to it; phones not listed get a random code. */
    public Map<String, String> verifyCodes = new LinkedHashMap<>();
    /** Pool of virtual numbers the voice centre binds rider/receiver pairs to. */
    public List<String> virtualNumbers = new ArrayList<>();
    public String couponUsePlatformName;
    public Oss oss;

    /** Codes "sent" by get_verify_code, by phone. */
    public transient Map<String, String> sentCodes = new LinkedHashMap<>();
    /** Issued access tokens. */
    public transient Map<String, Token> tokens = new LinkedHashMap<>();
    /** "riderPhone|receiverPhone" -> the virtual number bound to that pair. */
    public transient Map<String, String> virtualBindings = new LinkedHashMap<>();
    /** Objects stored by PUT /oss/<bucket>/<key>, keyed "<bucket>/<key>". */
    public transient Map<String, byte[]> ossObjects = new LinkedHashMap<>();
    /** Bodies of the track reports received, in order. */
    public transient List<TrackReport> trackReports = new ArrayList<>();

    /** Reads the seed file from the class path. */
    public static BackendState load(String resource) {
        Gson seedGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
        try (InputStream in = BackendState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not found on the class path: " + resource);
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            BackendState state = seedGson.fromJson(reader, BackendState.class);
            long now = System.currentTimeMillis();
            for (Order order : state.orders) {
                if (order.dueInMinutes != null) {
                    order.requestedDeliveryTime = now + order.dueInMinutes * MINUTE;
                }
                if (order.signedMinutesAgo != null) {
                    order.signingTime = now - order.signedMinutesAgo * MINUTE;
                }
                order.overdue = order.deliveryStatus < Order.STATUS_DONE && order.requestedDeliveryTime <= now;
                if (order.latitude == 0 && order.longitude == 0) {
                    // The app reads the order's own position as the destination (detail distance,
                    // the address map) and falls back to it for the receiver's.
                    order.latitude = order.receiverAddrLat;
                    order.longitude = order.receiverAddrLng;
                }
            }
            return state;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + resource, e);
        }
    }

    /** A rider by userId or by login name (the app asks for the user detail with the typed name). */
    public Rider rider(String idOrName) {
        if (idOrName == null || idOrName.isEmpty()) {
            return null;
        }
        for (Rider rider : riders) {
            if (idOrName.equals(rider.user.userId) || idOrName.equals(rider.user.userName)) {
                return rider;
            }
        }
        return null;
    }

    public Order order(String deliveryCode) {
        for (Order order : orders) {
            if (order.deliveryCode.equals(deliveryCode)) {
                return order;
            }
        }
        return null;
    }

    public Order orderByOrderCode(String orderCode) {
        for (Order order : orders) {
            if (order.orderCode.equals(orderCode)) {
                return order;
            }
        }
        return null;
    }

    public Member member(String memberId) {
        for (Member member : members) {
            if (member.memberId.equals(memberId)) {
                return member;
            }
        }
        return null;
    }

    /** A rider's login data and profile; user is what the app gets as UserInfo. */
    public static class Rider {
        public String password;
        /** The rider's bound phone, null when none. */
        public String bindTel;
        public User user;
    }

    /** UserInfo. */
    public static class User {
        public String userId;
        public String userName;
        public String depotId;
        public String depotName;
        public String entityName;
        public String token;
        public String account;
        public String name;
        public String mobile;
        public String punctuality;
        public List<String> starTags;
        public int starLevel;
    }

    /** OrderDetailInfo, plus the server's own state in transient fields. */
    public static class Order {
        public static final int STATUS_WAIT_ACCEPT = 1;
        public static final int STATUS_ACCEPTED = 2;
        public static final int STATUS_DELIVERING = 3;
        public static final int STATUS_ARRIVED = 4;
        public static final int STATUS_DONE = 5;
        public static final int PAY_STATUS_UNPAID = 1;
        public static final int PAY_STATUS_PAID = 2;
        public static final int PAY_STATUS_PAID_PART = 3;

        public String couponName;
        public String deliveryCode;
        public String orderCode;
        public String account;
        public long requestedDeliveryTime;
        public int totalQuantity;
        public int deliveryPriority;
        public int deliveryStatus;
        public String receiverName;
        public String receiverMobile;
        public String receiverAddress;
        public long orderAmount;
        public long paidAmount;
        public Long unpaidAmount;
        public int payStatus;
        public double longitude;
        public double latitude;
        public double receiverAddrLat;
        public double receiverAddrLng;
        public List<Item> orderItems = new ArrayList<>();
        public double distance;
        public long signingTime;
        public long deliveryFee;
        public int scheduledArrivalTime;
        public int starLevel;
        public List<String> starTags;
        public boolean overdue;

        /** userId of the rider who took the order; null while it waits in the pool. */
        public transient String riderId;
        /** 0 none, 1 the customer asked to cancel, 2 intercepted (stopped), 3 intercept failed. */
        public transient int interceptStatus;
        /** The receiver's ID number, checked for ID_CARD items. */
        public transient String receiverIdCard;
        public transient String couponId;
        public transient long couponAmount;
        /** The payment channel reports an exception for this order (code 8011). */
        public transient boolean payError;
        /** Left the rider's current list without being delivered (refused, delayed, intercepted). */
        public transient boolean closed;
        /** Set by finish. */
        public transient Integer signType;
        public transient long abnormalSignReason;
        public transient long delayTime;
        public transient String idCard;
        /** 3 POS, 4 WeChat, 5 Alipay, 99 other; 0 while unpaid. */
        public transient int payType;
        /** payType of the merchant QR code handed out by native pay, 0 when none. */
        public transient int nativePayType;
        public transient String remark;
        public transient List<String> pics;
        /** The rider's position sent with the last action on this order. */
        public transient double riderLatitude;
        public transient double riderLongitude;
        /** Seed only: requestedDeliveryTime = load time + this many minutes. */
        public transient Integer dueInMinutes;
        /** Seed only: signingTime = load time - this many minutes. */
        public transient Integer signedMinutesAgo;
    }

    /** ProductInfo. */
    public static class Item {
        public String productCode;
        public String productName;
        public String checkType;
        public int quantity;
        public int signQuantity;
    }

    /** MemberTelEntity. */
    public static class Member {
        public String memberId;
        public String mobile;
    }

    /** TicjetRecordEntity. */
    public static class Ticket {
        public String id;
        public String orderCode;
        public String deliveryCode;
        public String couponId;
        public String couponName;
        public long couponAmount;
        /** 1 applying, 2 issued, 3 failed, 4 not issuable. */
        public int status;
        public transient String riderId;
    }

    /** OssResult as seeded; "{base}" in the endpoints is replaced when answering. */
    public static class Oss {
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public String endpoint;
        public String bucketName;
        public String androidEndpoint;
        /** Lifetime of the handed-out credentials. */
        public transient long ttlSeconds;
    }

    /** An access token handed out by login. */
    public static class Token {
        public String userId;
        public long expireTime;
        /** A later login of the same rider replaced this token. */
        public boolean replaced;
    }

    /** One track report: who sent it and the TrackReqVo body. */
    public static class TrackReport {
        public String userId;
        public JsonObject body;
    }
}
