// Stands in for the lending platform's database and business rules (the server side of the app).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stub server's state in memory: accounts, bids, investments, transfers, money records, red
 * packets and letters, loaded from /server/data.json, and the rules that read and change them.
 * A rule that refuses throws {@link Fail}; operations paid at the escrow page take a flag
 * {@code apply}: false only checks (when the order is made), true checks again and applies.
 * Callers hold the store's lock.
 */
public class Store {

    /** A refused request: code and the Chinese description the app shows. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    public static class User {
        public String phone, password, realName, idCard, photo = "";
        public BigDecimal balance;
        public boolean tradePwd, sqEnabled;
        public Card card;
        public Sq sq;
        public List<Letter> letters = new ArrayList<>();
        public List<Record> records = new ArrayList<>();
        public List<Packet> packets = new ArrayList<>();
    }

    public static class Card {
        public String id, number, phone;
    }

    /** The account a 双乾 (SQ) user already has there. */
    public static class Sq {
        public String name, idNo, phone, balance;
        public List<String> cards;
    }

    public static class Bid {
        public String id, title, status, rate, isDay, paymentType, qxfs, qxr = "", jqr = "", endDate;
        public String qyName, area, bidUse, repaySource, desc;
        public int cycle;
        public BigDecimal amount, minAmount;
    }

    public static class Invest {
        public String id, bidId, phone, time, orderId;
        public BigDecimal amount;
    }

    public static class Transfer {
        public String id, investId, title, status;
        public BigDecimal salePrice;
    }

    /** Money record; type "1001" recharge, "2001" withdrawal, "3001" investment, "1" other (name). */
    public static class Record {
        public String time, type, name, remark;
        public BigDecimal amount;
    }

    /** Red packet; status "4" unused, "2" used, "3" not activated (unused past overdueTime: "1"). */
    public static class Packet {
        public String hbId, giveTime, overdueTime, source, status;
        public BigDecimal amount, useLine;
    }

    public static class Letter {
        public String id, title, content, sendTime, status;
    }

    /** Red-packet exchange code, usable once. */
    public static class Code {
        public String code, source;
        public BigDecimal amount, useLine;
        public int days;
        public boolean used;
    }

    public static class Bank {
        public String bankCode, bankName;
        public List<String> bins;
    }

    public static class Branch {
        public String bankCode, province, city, county, branchName, cnapsCode;
    }

    public String version, registerAgreement;
    public boolean forceUpdate;
    public List<User> users;
    public List<Bid> bids;
    public List<Invest> invests;
    public List<Transfer> transfers;
    public List<Code> codes;
    public List<Bank> banks;
    public List<Branch> branches;
    public List<String> files;
    public List<JSONObject> ads;
    public Map<String, String> paymentTypes, pages, terms;

    /** Last SMS code made for each phone. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 9000;

    public static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/server/data.json")) {
            Store store = JSON.parseObject(in, Store.class);
            for (Invest invest : store.invests) {
                invest.orderId = "OD" + invest.id;
            }
            return store;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static void check(boolean ok, String description) {
        if (!ok) {
            throw new Fail("100003", description);
        }
    }

    static String fmt(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A positive amount with at most two decimals, else the given refusal. */
    static BigDecimal money(String text, String description) {
        check(text != null && text.matches("\\d+(\\.\\d{1,2})?") && new BigDecimal(text).signum() > 0,
                description);
        return new BigDecimal(text);
    }

    static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    static boolean isPassword(String password) {
        return password != null && password.matches("[0-9A-Za-z]{6,16}");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static int number(String text, int defaultValue) {
        return text == null || text.isEmpty() ? defaultValue : Integer.parseInt(text);
    }

    /** The page (pageIndex from 1, pageSize) of a list. */
    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = number(p.get("pageSize"), 10);
        int from = (number(p.get("pageIndex"), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    public User user(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    Bid bid(String id) {
        for (Bid bid : bids) {
            if (bid.id.equals(id)) {
                return bid;
            }
        }
        throw new Fail("100003", "标的不存在");
    }

    Invest invest(String id) {
        for (Invest invest : invests) {
            if (invest.id.equals(id)) {
                return invest;
            }
        }
        return null;
    }

    Bank bankOf(String cardNumber) {
        for (Bank bank : banks) {
            for (String bin : bank.bins) {
                if (cardNumber.startsWith(bin)) {
                    return bank;
                }
            }
        }
        return null;
    }

    String bankName(Card card) {
        Bank bank = bankOf(card.number);
        return bank == null ? "银行卡" : bank.bankName;
    }

    String tail(Card card) {
        return card.number.substring(card.number.length() - 4);
    }

    void addRecord(User user, String type, String name, BigDecimal amount, String remark) {
        Record record = new Record();
        record.time = now("yyyy-MM-dd HH:mm:ss");
        record.type = type;
        record.name = name;
        record.amount = amount;
        record.remark = remark;
        user.records.add(record);
        user.balance = user.balance.add(amount);
    }

    // ---------------------------------------------------------------- bids

    BigDecimal remain(Bid bid) {
        BigDecimal remain = bid.amount;
        for (Invest invest : invests) {
            if (invest.bidId.equals(bid.id)) {
                remain = remain.subtract(invest.amount);
            }
        }
        return remain;
    }

    List<Invest> investsOf(Bid bid) {
        List<Invest> list = new ArrayList<>();
        for (Invest invest : invests) {
            if (invest.bidId.equals(bid.id)) {
                list.add(invest);
            }
        }
        return list;
    }

    /** Interest of an investment over the bid's whole term (days: /360, months: /12). */
    BigDecimal interest(Bid bid, BigDecimal amount) {
        int perYear = "S".equals(bid.isDay) ? 360 : 12;
        return amount.multiply(new BigDecimal(bid.rate)).multiply(new BigDecimal(bid.cycle))
                .divide(new BigDecimal(perYear), 2, RoundingMode.HALF_UP);
    }

    /** Term filter codes of the investment list: under 3 months, 3-6, 6-9, 9-12, over 12. */
    static boolean termMatches(Bid bid, String term) {
        double months = "S".equals(bid.isDay) ? bid.cycle / 30.0 : bid.cycle;
        switch (term == null ? "" : term) {
            case "SGYYX": return months < 3;
            case "SDLGY": return months >= 3 && months <= 6;
            case "LDJGY": return months > 6 && months <= 9;
            case "JDSEGY": return months > 9 && months <= 12;
            case "SEGYYS": return months > 12;
            default: return true;
        }
    }

    JSONObject index(String base) {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal earned = BigDecimal.ZERO;
        JSONArray open = new JSONArray();
        for (Bid bid : bids) {
            total = total.add(bid.amount.subtract(remain(bid)));
            if ("YJQ".equals(bid.status)) {
                for (Invest invest : investsOf(bid)) {
                    earned = earned.add(interest(bid, invest.amount));
                }
            }
            if ("TBZ".equals(bid.status)) {
                open.add(new JSONObject().fluentPut("id", bid.id).fluentPut("bidTitle", bid.title)
                        .fluentPut("status", bid.status).fluentPut("rate", bid.rate)
                        .fluentPut("cycle", bid.cycle).fluentPut("tbMinAmount", bid.minAmount.toPlainString())
                        .fluentPut("tbCount", investsOf(bid).size()));
            }
        }
        JSONArray ads = new JSONArray();
        for (JSONObject ad : this.ads) {
            ads.add(new JSONObject().fluentPut("advImg", ad.getString("advImg"))
                    .fluentPut("advUrl", ad.getString("advUrl").replace("{base}", base)));
        }
        return new JSONObject().fluentPut("data", new JSONObject().fluentPut("totleMoney", fmt(total))
                .fluentPut("userEarnMoney", fmt(earned))).fluentPut("data1", open).fluentPut("data2", ads);
    }

    JSONArray bidList(Map<String, String> p) {
        List<Bid> matching = new ArrayList<>();
        for (Bid bid : bids) {
            if (termMatches(bid, p.get("trem"))) {
                matching.add(bid);
            }
        }
        JSONArray list = new JSONArray();
        for (Bid bid : page(matching, p)) {
            list.add(new JSONObject().fluentPut("id", bid.id).fluentPut("paymentType", bid.paymentType)
                    .fluentPut("rate", bid.rate).fluentPut("remainAmount", fmt(remain(bid)))
                    .fluentPut("status", bid.status).fluentPut("cycle", bid.cycle)
                    .fluentPut("bidTitle", bid.title).fluentPut("isDay", bid.isDay));
        }
        return list;
    }

    JSONArray creditorList(Map<String, String> p) {
        List<Transfer> matching = new ArrayList<>();
        for (Transfer transfer : transfers) {
            if (termMatches(bid(invest(transfer.investId).bidId), p.get("trem"))) {
                matching.add(transfer);
            }
        }
        JSONArray list = new JSONArray();
        for (Transfer transfer : page(matching, p)) {
            Invest invest = invest(transfer.investId);
            Bid bid = bid(invest.bidId);
            list.add(new JSONObject().fluentPut("bidId", bid.id).fluentPut("id", transfer.id)
                    .fluentPut("investId", invest.id).fluentPut("orgOrderId", invest.orderId)
                    .fluentPut("paymentType", bid.paymentType).fluentPut("rate", bid.rate)
                    .fluentPut("revInterest", fmt(interest(bid, invest.amount)))
                    .fluentPut("salePrice", fmt(transfer.salePrice)).fluentPut("status", transfer.status)
                    .fluentPut("cycle", bid.cycle).fluentPut("creditorTitle", transfer.title)
                    .fluentPut("isDay", bid.isDay));
        }
        return list;
    }

    JSONObject bidSummary(String bidId) {
        Bid bid = bid(bidId);
        return new JSONObject().fluentPut("rate", bid.rate)
                .fluentPut("paymentType", paymentTypes.get(bid.paymentType))
                .fluentPut("amount", fmt(bid.amount)).fluentPut("cycle", bid.cycle)
                .fluentPut("isDay", bid.isDay).fluentPut("qxr", bid.qxr).fluentPut("jqr", bid.jqr)
                .fluentPut("qxfs", bid.qxfs).fluentPut("remainAmount", fmt(remain(bid)));
    }

    JSONObject bidItem(String bidId) {
        Bid bid = bid(bidId);
        JSONArray images = new JSONArray();
        for (String file : files) {
            images.add(new JSONObject().fluentPut("F04", file));
        }
        return new JSONObject().fluentPut("qyName", bid.qyName).fluentPut("area", bid.area)
                .fluentPut("bidUse", bid.bidUse).fluentPut("amount", fmt(bid.amount))
                .fluentPut("endDate", bid.endDate).fluentPut("repaySource", bid.repaySource)
                .fluentPut("desc", bid.desc).fluentPut("gkfj", images);
    }

    JSONArray tbRecord(String bidId) {
        JSONArray list = new JSONArray();
        for (Invest invest : newestFirst(investsOf(bid(bidId)))) {
            list.add(new JSONObject().fluentPut("tbName", invest.phone)
                    .fluentPut("tbAmount", fmt(invest.amount)).fluentPut("tbTime", invest.time));
        }
        return list;
    }

    static List<Invest> newestFirst(List<Invest> list) {
        Collections.sort(list, new Comparator<Invest>() {
            @Override
            public int compare(Invest a, Invest b) {
                return b.time.compareTo(a.time);
            }
        });
        return list;
    }

    JSONObject term(String termType) {
        check(terms.containsKey(termType), "协议不存在");
        return new JSONObject().fluentPut("termContent", terms.get(termType));
    }

    // ---------------------------------------------------------------- accounts and SMS

    JSONObject userJson(User user) {
        return new JSONObject().fluentPut("userName", user.phone).fluentPut("phone", user.phone)
                .fluentPut("balance", fmt(user.balance)).fluentPut("sqEnabled", user.sqEnabled);
    }

    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": " + code);
    }

    /** Checks the last code sent to the phone; a consumed code can't be used again. */
    void checkSms(String phone, String code, boolean consume) {
        check(code != null && code.equals(smsCodes.get(phone)), "验证码错误");
        if (consume) {
            smsCodes.remove(phone);
        }
    }

    User login(String phone, String password) {
        User user = user(phone);
        if (user == null || !user.password.equals(password)) {
            throw new Fail("100001", "账号或密码错误");
        }
        return user;
    }

    void delivery(String phone) {
        check(isMobile(phone), "请输入正确的手机号码");
        check(user(phone) == null, "该手机号已注册");
        sendSms(phone);
    }

    User register(Map<String, String> p) {
        String phone = p.get("accountName");
        check(isMobile(phone), "请输入正确的手机号码");
        check(user(phone) == null, "该手机号已注册");
        check(isPassword(p.get("password")), "密码为6-16位字母和数字组合");
        check(p.get("code") == null || user(p.get("code")) != null, "邀请人不存在");
        checkSms(phone, p.get("verifyCode"), true);
        User user = new User();
        user.phone = phone;
        user.password = p.get("password");
        user.balance = BigDecimal.ZERO;
        users.add(user);
        return user;
    }

    void forgetPass(String phone) {
        check(isMobile(phone), "请输入正确的手机号码");
        check(user(phone) != null, "该手机号未注册");
        sendSms(phone);
    }

    /** Step 1 (mark "1") checks the code sent by forgetPass; step 2 also sets the password. */
    void resetLoginPwd(String phone, Map<String, String> p) {
        check(phone != null, "请先获取验证码");
        boolean step2 = !"1".equals(p.get("mark"));
        if (step2) {
            check(isPassword(p.get("password")), "密码为6-16位字母和数字组合");
            check(p.get("password").equals(p.get("rePassword")), "两次输入的密码不一致");
        }
        checkSms(phone, p.get("code"), step2);
        if (step2) {
            user(phone).password = p.get("password");
        }
    }

    void updatePwd(User user, Map<String, String> p) {
        check(user.password.equals(p.get("pwd")), "当前密码错误");
        check(isPassword(p.get("onePwd")), "密码为6-16位字母和数字组合");
        check(p.get("onePwd").equals(p.get("twoPwd")), "两次输入的密码不一致");
        user.password = p.get("onePwd");
    }

    /** 1 may recharge, withdraw and invest; 2 real name missing; 3 trade password missing. */
    int checkAccount(User user) {
        return user.realName == null ? 2 : user.tradePwd ? 1 : 3;
    }

    JSONObject cardJson(User user) {
        Card card = user.card;
        if (card == null) {
            return null;
        }
        return new JSONObject().fluentPut("id", card.id)
                .fluentPut("cardNumber", card.number.substring(0, 4) + " **** **** " + tail(card))
                .fluentPut("bankName", bankName(card));
    }

    // ---------------------------------------------------------------- account summaries

    /** Principal waiting in open bids (frozen), principal and interest still to be repaid. */
    BigDecimal[] assets(User user) {
        BigDecimal frozen = BigDecimal.ZERO, principal = BigDecimal.ZERO, interest = BigDecimal.ZERO;
        for (Invest invest : invests) {
            Bid bid = bid(invest.bidId);
            if (invest.phone.equals(user.phone) && !"YJQ".equals(bid.status)) {
                if ("HKZ".equals(bid.status)) {
                    principal = principal.add(invest.amount);
                } else {
                    frozen = frozen.add(invest.amount);
                }
                interest = interest.add(interest(bid, invest.amount));
            }
        }
        BigDecimal total = frozen.add(principal).add(interest).add(user.balance);
        return new BigDecimal[]{frozen, principal, interest, total};
    }

    JSONObject totalAssets(User user) {
        BigDecimal[] assets = assets(user);
        return new JSONObject().fluentPut("dsbj", fmt(assets[1])).fluentPut("dslx", fmt(assets[2]))
                .fluentPut("overAmount", fmt(user.balance)).fluentPut("freezeAmount", fmt(assets[0]))
                .fluentPut("totalAmount", fmt(assets[3]));
    }

    JSONObject account(User user, String base) {
        int unread = 0, open = 0, packets = 0;
        for (Letter letter : user.letters) {
            unread += "WD".equals(letter.status) ? 1 : 0;
        }
        for (Invest invest : invests) {
            open += invest.phone.equals(user.phone) && "TBZ".equals(bid(invest.bidId).status) ? 1 : 0;
        }
        for (Packet packet : user.packets) {
            packets += "4".equals(state(packet)) ? 1 : 0;
        }
        return new JSONObject().fluentPut("userName", user.phone)
                .fluentPut("totalAmount", fmt(assets(user)[3])).fluentPut("overAmount", fmt(user.balance))
                .fluentPut("photo", user.photo).fluentPut("letterCount", unread).fluentPut("tbCount", open)
                .fluentPut("bankCount", user.card == null ? 0 : 1).fluentPut("redPkgAmount", packets)
                .fluentPut("isSq", user.sqEnabled)
                .fluentPut("accBalanceSq", user.sq == null ? "0.00" : user.sq.balance)
                .fluentPut("weChatUrlSq", user.sq == null ? "" : base + "/pages/sq.html");
    }

    /** creType 1: in open or full bids, 2: being repaid, 3: settled. */
    JSONArray myCreditorList(User user, Map<String, String> p) {
        String creType = p.get("creType");
        List<Invest> mine = new ArrayList<>();
        for (Invest invest : invests) {
            String status = bid(invest.bidId).status;
            String type = "HKZ".equals(status) ? "2" : "YJQ".equals(status) ? "3" : "1";
            if (invest.phone.equals(user.phone) && type.equals(creType)) {
                mine.add(invest);
            }
        }
        JSONArray list = new JSONArray();
        for (Invest invest : page(newestFirst(mine), p)) {
            Bid bid = bid(invest.bidId);
            JSONObject row = new JSONObject().fluentPut("bidName", bid.title).fluentPut("rate", bid.rate);
            BigDecimal interest = interest(bid, invest.amount);
            if ("1".equals(creType)) {
                BigDecimal done = bid.amount.subtract(remain(bid)).multiply(new BigDecimal(100));
                row.fluentPut("invAmount", fmt(invest.amount)).fluentPut("endDate", bid.endDate)
                        .fluentPut("tbjd", done.divide(bid.amount, 0, RoundingMode.DOWN).toPlainString());
            } else if ("2".equals(creType)) {
                row.fluentPut("totalAmount", fmt(invest.amount.add(interest))).fluentPut("backTime", bid.jqr);
            } else {
                row.fluentPut("invAmount", fmt(invest.amount)).fluentPut("endDate", bid.jqr)
                        .fluentPut("earnAmount", fmt(interest));
            }
            list.add(row);
        }
        return list;
    }

    static final String[][] TRAN_TYPES = {{"1001", "充值"}, {"2001", "提现"}, {"3001", "投资"}};

    /** tranType "0" all, "1001"/"2001"/"3001", "1" the others; year and month "" for any. */
    JSONArray tranRecordList(User user, Map<String, String> p) {
        String type = p.get("tranType") == null ? "0" : p.get("tranType");
        String year = p.get("year") == null ? "" : p.get("year");
        String month = p.get("month") == null ? "" : p.get("month");
        List<Record> matching = new ArrayList<>();
        for (Record record : user.records) {
            boolean typeOk = "0".equals(type) || type.equals(record.type);
            if (record.time.startsWith(year) && (month.isEmpty() || record.time.startsWith(year + "-" + month))
                    && typeOk) {
                matching.add(record);
            }
        }
        Collections.sort(matching, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                return b.time.compareTo(a.time);
            }
        });
        JSONArray list = new JSONArray();
        for (Record record : page(matching, p)) {
            String name = record.name;
            for (String[] tranType : TRAN_TYPES) {
                name = tranType[0].equals(record.type) ? tranType[1] : name;
            }
            list.add(new JSONObject().fluentPut("tranTime", record.time)
                    .fluentPut("revAmount", fmt(record.amount)).fluentPut("tranType", name)
                    .fluentPut("remark", record.remark));
        }
        return list;
    }

    JSONArray letterList(User user, Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (Letter letter : page(user.letters, p)) {
            list.add(JSON.toJSON(letter));
        }
        return list;
    }

    void markLetterRead(User user) {
        for (Letter letter : user.letters) {
            letter.status = "YD";
        }
    }

    // ---------------------------------------------------------------- red packets

    static String state(Packet packet) {
        boolean overdue = packet.overdueTime.compareTo(now("yyyy-MM-dd")) < 0;
        return "4".equals(packet.status) && overdue ? "1" : packet.status;
    }

    /** data: the packets of one type ("4" unused, "2" used, "1" expired, "3" not activated). */
    JSONObject hongBao(User user, String type) {
        BigDecimal unused = BigDecimal.ZERO, expired = BigDecimal.ZERO, used = BigDecimal.ZERO;
        JSONArray list = new JSONArray();
        for (Packet packet : user.packets) {
            String state = state(packet);
            unused = "4".equals(state) ? unused.add(packet.amount) : unused;
            expired = "1".equals(state) ? expired.add(packet.amount) : expired;
            used = "2".equals(state) ? used.add(packet.amount) : used;
            if (state.equals(type)) {
                list.add(new JSONObject().fluentPut("amount", packet.amount.toPlainString())
                        .fluentPut("hbId", packet.hbId).fluentPut("giveTime", packet.giveTime)
                        .fluentPut("overdueTime", packet.overdueTime).fluentPut("source", packet.source)
                        .fluentPut("useLine", packet.useLine.toPlainString()));
            }
        }
        return new JSONObject().fluentPut("data", new JSONObject().fluentPut("wdhb", list))
                .fluentPut("data2", new JSONObject().fluentPut("wsyAmount", fmt(unused))
                        .fluentPut("ygqAmount", fmt(expired)).fluentPut("ysyAmount", fmt(used)));
    }

    void exchange(User user, String qzm) {
        Code found = null;
        for (Code code : codes) {
            found = code.code.equalsIgnoreCase(qzm == null ? "" : qzm.trim()) && !code.used ? code : found;
        }
        check(found != null, "兑换码无效或已使用");
        found.used = true;
        Packet packet = new Packet();
        packet.hbId = newId();
        packet.amount = found.amount;
        packet.useLine = found.useLine;
        packet.source = found.source;
        packet.status = "4";
        packet.giveTime = now("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, found.days);
        packet.overdueTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        user.packets.add(packet);
    }

    // ---------------------------------------------------------------- operations paid at the escrow page

    void checkInvestor(User user) {
        check(user.realName != null, "请先实名认证");
        check(user.tradePwd, "请先设置交易密码");
    }

    /** bid/buyBid: loanId, amount, checkbox = "hbId,amount" of a red packet or "". */
    void invest(User user, Map<String, String> p, boolean apply) {
        checkInvestor(user);
        Bid bid = bid(p.get("loanId"));
        check("TBZ".equals(bid.status), "该标的当前不可投资");
        BigDecimal amount = money(p.get("amount"), "请输入正确的投资金额");
        BigDecimal remain = remain(bid);
        check(amount.compareTo(bid.minAmount) >= 0 || amount.compareTo(remain) == 0,
                "投资金额不能小于起投金额" + bid.minAmount + "元");
        check(amount.compareTo(remain) <= 0, "投资金额不能大于剩余可投金额");
        check(amount.compareTo(user.balance) <= 0, "可用余额不足");
        Packet packet = null;
        String checkbox = p.get("checkbox");
        if (checkbox != null && !checkbox.isEmpty()) {
            for (Packet each : user.packets) {
                packet = each.hbId.equals(checkbox.split(",")[0]) && "4".equals(state(each)) ? each : packet;
            }
            check(packet != null, "红包不可用");
            check(amount.compareTo(packet.useLine) >= 0, "投资金额未满红包使用金额" + packet.useLine + "元");
        }
        if (apply) {
            Invest invest = new Invest();
            invest.id = newId();
            invest.bidId = bid.id;
            invest.phone = user.phone;
            invest.amount = amount;
            invest.time = now("yyyy-MM-dd HH:mm:ss");
            invest.orderId = p.get("orderId");
            invests.add(invest);
            addRecord(user, "3001", null, amount.negate(), "投资" + bid.title);
            if (packet != null) {
                packet.status = "2";
                addRecord(user, "1", "红包", packet.amount, "投资使用红包返现");
            }
            if (remain.compareTo(amount) == 0) {
                bid.status = "DFK";
            }
        }
    }

    /** creditor/bidExchange: zqzrId (transfer), productId (bid), investId, orgOrderId. */
    void buyTransfer(User user, Map<String, String> p, boolean apply) {
        checkInvestor(user);
        Transfer transfer = null;
        for (Transfer each : transfers) {
            transfer = each.id.equals(p.get("zqzrId")) ? each : transfer;
        }
        Invest invest = transfer == null ? null : invest(transfer.investId);
        check(invest != null && invest.bidId.equals(p.get("productId")) && invest.id.equals(p.get("investId"))
                && invest.orderId.equals(p.get("orgOrderId")), "债权信息有误");
        check("ZRZ".equals(transfer.status), "该债权已转让");
        check(!invest.phone.equals(user.phone), "不能购买自己的债权");
        check(transfer.salePrice.compareTo(user.balance) <= 0, "可用余额不足");
        if (apply) {
            addRecord(user, "3001", null, transfer.salePrice.negate(), "购买债权" + transfer.title);
            User seller = user(invest.phone);
            if (seller != null) {
                addRecord(seller, "1", "债权转让", transfer.salePrice, "转让债权" + transfer.title);
            }
            invest.phone = user.phone;
            transfer.status = "YZR";
        }
    }

    /** pay/charge: amount (a bound card is needed). */
    BigDecimal charge(User user, Map<String, String> p, boolean apply) {
        check(user.card != null, "请先绑定银行卡");
        BigDecimal amount = money(p.get("amount"), "请输入正确的充值金额");
        if (apply) {
            addRecord(user, "1001", null, amount, "快捷充值");
        }
        return amount;
    }

    /** pay/withdraw: cardId (the card's id), amount (100 at least), cardBankCnaps above 200000. */
    void withdraw(User user, Map<String, String> p, boolean apply) {
        check(user.card != null && user.card.id.equals(p.get("cardId")), "银行卡信息有误");
        BigDecimal amount = money(p.get("amount"), "请输入正确的提现金额");
        check(amount.compareTo(new BigDecimal(100)) >= 0, "最低提现金额不能小于100元");
        check(amount.compareTo(user.balance) <= 0, "提现金额不能大于可用余额");
        if (amount.compareTo(new BigDecimal(200000)) > 0) {
            boolean known = false;
            for (Branch branch : branches) {
                known |= branch.cnapsCode.equals(p.get("cardBankCnaps"));
            }
            check(known, "请选择支行");
        }
        if (apply) {
            addRecord(user, "2001", null, amount.negate(),
                    "提现至" + bankName(user.card) + "(尾号" + tail(user.card) + ")");
        }
    }

    void checkCard(String number, String phone) {
        check(number != null && number.matches("\\d{12,19}"), "银行卡号格式不正确");
        check(isMobile(phone), "请输入正确的手机号");
    }

    Card newCard(String number, String phone) {
        Card card = new Card();
        card.id = newId();
        card.number = number;
        card.phone = phone;
        return card;
    }

    /** pay/bindCard: banknumber, phone (reserved at the bank). */
    void bindCard(User user, Map<String, String> p, boolean apply) {
        check(user.realName != null, "请先实名认证");
        check(user.card == null, "您已绑定银行卡");
        checkCard(p.get("banknumber"), p.get("phone"));
        if (apply) {
            user.card = newCard(p.get("banknumber"), p.get("phone"));
        }
    }

    void unbindCard(User user, String id) {
        check(user.card != null && user.card.id.equals(id), "银行卡不存在");
        user.card = null;
    }

    /** user/addUserVerified: name, idno, cardno, phone; opens the escrow account with that card. */
    void addUserVerified(User user, Map<String, String> p, boolean apply) {
        check(user.realName == null, "您已进行过实名验证");
        check(p.get("name") != null && !p.get("name").trim().isEmpty(), "请输入真实姓名");
        check(p.get("idno") != null && p.get("idno").matches("\\d{17}[\\dXx]"), "身份证号码格式不正确");
        checkCard(p.get("cardno"), p.get("phone"));
        if (apply) {
            user.realName = p.get("name").trim();
            user.idCard = p.get("idno");
            if (user.card == null) {
                user.card = newCard(p.get("cardno"), p.get("phone"));
            }
        }
    }

    /** user/setJyPwd (set) and user/xgJyPwd (change): the password itself is typed at the bank. */
    void tradePassword(User user, boolean set, boolean apply) {
        check(user.realName != null, "请先实名认证");
        check(user.card != null, "请先绑定银行卡再设置交易密码");
        check(set != user.tradePwd, set ? "您已设置交易密码" : "您还未设置交易密码");
        if (apply) {
            user.tradePwd = true;
        }
    }

    JSONArray bankInfo() {
        JSONArray list = new JSONArray();
        for (Bank bank : banks) {
            list.add(new JSONObject().fluentPut("bankName", bank.bankName).fluentPut("bankCode", bank.bankCode));
        }
        return list;
    }

    JSONArray branches(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (Branch branch : branches) {
            if (branch.bankCode.equals(p.get("bankCode")) && branch.province.equals(p.get("province"))
                    && branch.city.equals(p.get("city")) && branch.county.equals(p.get("county"))) {
                list.add(new JSONObject().fluentPut("branchName", branch.branchName)
                        .fluentPut("cnapsCode", branch.cnapsCode));
            }
        }
        return list;
    }
}
