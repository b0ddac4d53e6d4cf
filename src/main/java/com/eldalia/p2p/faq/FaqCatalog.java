/*
 * Builds a fixed, two-level catalog of frequently asked questions in memory the first time it is
 * requested, then hands back that same list on every later call. Each top-level FaqItem is a
 * section heading whose child list holds question items. Each question item carries its answer
 * text and no children. One shared static list is filled by a chain of section builders, and the
 * order in which they run is the order callers see.
 */
package com.eldalia.p2p.faq;

import com.eldalia.p2p.model.FaqItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题目录
 */
public class FaqCatalog {

    /**
     * Stays null until the first getSections call. After that it holds the one list that every
     * section builder appends to and that every caller receives.
     */
    private static List<FaqItem> sections;

    /**
     * The first call triggers the build, and later calls skip it because the field is no longer
     * null. A second call therefore returns the same list instance, not a rebuilt copy.
     */
    public static List<FaqItem> getSections() {
        if (sections == null) {
            initSections();
        }
        return sections;
    }

    /**
     * Runs once, via getSections. It creates the list before calling any builder, because each
     * builder calls sections.add directly. If the builders ran with the field still null, the
     * first add would throw a NullPointerException.
     */
    private static void initSections() {
        sections = new ArrayList<>();
        // The call order fixes section order. Registration comes first and income and fees comes
        // last, so reordering these lines reorders the catalog.
        addRegistrationSection();
        addBankAccountSection();
        addRechargeSection();
        addWithdrawalSection();
        addBiddingSection();
        addRepaymentSection();
        addIncomeAndFeesSection();
    }

    /**
     * Adds the first section with ten question items. It follows the pattern every builder uses:
     * create an empty question list, wrap it in a heading item, register the heading, then fill
     * the list.
     */
    private static void addRegistrationSection() {
        ArrayList<FaqItem> questions = new ArrayList<>();
        // A heading is passed a null answer and a non-null child list. A question is passed an
        // answer and a null child list, which is how the two kinds of item are told apart.
        FaqItem section = new FaqItem("注册与登录", null, questions);
        // The heading is registered before any question is appended. The later appends reach
        // callers only if FaqItem keeps the list reference it was given rather than a copy.
        sections.add(section);

        // The null third argument marks a leaf question with no nested items.
        questions.add(new FaqItem("汇通宝有哪些注册方式？",
                "目前可以通过汇通宝官网、APP、微信公众号htb2024注册登录。",
                null));

        questions.add(new FaqItem("一个身份证可以注册多个账户吗？",
                "一个身份证号只能注册一个汇通宝平台账户。",
                null));

        questions.add(new FaqItem("在别的平台已开通过江西银行账户还可以吗？",
                "可以的。每个平台所开通的江西银行电子存管账户是各自独立互不影响的。",
                null));

        // Multi-step answers are built by concatenating literals that each end in "\n". The full
        // answer text therefore ends with a newline, and any display code sees embedded line
        // breaks.
        questions.add(new FaqItem("注册时收不到验证码，或页面显示空白，或页面无法跳转到下一页，或页面无法向上滑动，或点击验证码，或页面无反应怎么办？",
                "方法1：点击验证码接收后稍等1-2分钟，若2分钟仍未收到则再点击一次尝试；\n" +
                        "方法2：退出账户及软件或浏览器重新打开登录尝试；\n" +
                        "方法3：如果使用的是wifi网络，可更换为手机数据网络尝试；\n" +
                        "方法4：如果是电脑操作，可换成谷歌或ie浏览器尝试，如果仍不行就通过手机使用APP或汇通宝订阅号登录尝试；\n" +
                        "方法5 可拨打免费客服热线 400-000-000。\n",
                null));

        questions.add(new FaqItem("用户名可以修改吗？",
                "暂不支持修改。", null));

        questions.add(new FaqItem("海外身份证可以注册吗？",
                "暂不支持。", null));

        questions.add(new FaqItem("手机和银行卡有什么限制？",
                "只限大陆户籍本人的手机号和银行卡",
                null));

        questions.add(new FaqItem("用户名忘记了怎么办？",
                "您的用户名为您注册时的手机号，如遗忘请拨打汇通宝客服400-000-0000提供姓名查询。",
                null));

        questions.add(new FaqItem("用户名多次输入错误被锁怎么办？",
                "第二个自然日将自动解锁，也可联系客服行处理。",
                null));

        questions.add(new FaqItem("如何登录江西银行电子账户？",
                "在汇通宝平台投资前，需要开通江西银行电子账户存管账户，充值时资金由您所绑定的银行卡转入您的江西银行电子账户内，您的江西银行电子账户只作为充值和提现渠道，不提供登录服务。",
                null));
    }

    /**
     * Adds the second section, which holds two questions about linking the bank account.
     */
    private static void addBankAccountSection() {
        ArrayList<FaqItem> questions = new ArrayList<>();
        FaqItem section = new FaqItem("开通江西银行账户", null, questions);
        sections.add(section);

        questions.add(new FaqItem("注册账号使用的电话号码与绑定银行卡在银行预留电话号码是否必须一致？",
                "以此卡银行预留手机号为准。", null));

        // Numbered steps here put a tab after the step number and end with "\n". The answer is
        // plain text with no markup.
        questions.add(new FaqItem("在验证江西银行账户/重置密码时，手机收不到验证码怎么办？",
                "1.\t请确认手机是否安装短信拦截或过滤软件；\n" +
                        "2.\t用户打电话要求屏蔽江西银行96266的短信，致使其收不到。需用户打电话给96266开启短信提醒服务；\n" +
                        "3.\t部分运营商短信存在到达率问题；\n",
                null));
    }

    /**
     * Adds the third section, with ten questions about deposits. Some answers are single sentences
     * and others are multi-line numbered lists.
     */
    private static void addRechargeSection() {
        ArrayList<FaqItem> questions = new ArrayList<>();
        FaqItem section = new FaqItem("充值问题", null, questions);
        sections.add(section);

        questions.add(new FaqItem("信用卡可以充值吗？",
                "不支持。", null));

        questions.add(new FaqItem("有哪些充值方式？",
                "目前充值方式有：快捷支付、支付宝充值（银行：江西银行、南昌银行）、网银转帐（银行：江西银行、南昌银行、城市商业银行）、其他线下充值（柜台汇款等）",
                null));

        questions.add(new FaqItem("充值后何时到平台账户上？",
                "一般可立即在自己的会员账户内查看相应充值金额并用于投资，如果是非快捷充值，充值成功后需点击我的账户-线下充值同步。",
                null));

        questions.add(new FaqItem("充值已超额怎么办？",
                "快捷充值额度当日超额可次日再进行操作，大额资金建议网银或汇款充值。",
                null));

        // The first line of this answer states the cause, and the numbered methods follow on
        // separate lines.
        questions.add(new FaqItem("充值时提示“银行签约手机号校验失败”怎么办？",
                "由于填写的手机号码不是该银行卡绑定的手机号码。\n" +
                        "方法1：若更换过手机号码，可能该卡绑定的是之前的手机号码而未更新，则需前往银行柜台更新手机号码；\n" +
                        "方法2：如果有两个手机号码，而不记得绑定的是哪一个号码，则将两个手机号都尝试一下即可；\n" +
                        "方法3：如果只有一个手机号码也未曾更换过，则有可能该银行卡开卡时未进行绑定手机号，需前往银行柜台进行绑定。（可以先拨打银行人工热线确认手机号绑定情况）\n",
                null));

        questions.add(new FaqItem("是否必须使用平台绑定的银行卡进行充值？",
                "分两种情况、目前您可以采取以下方式中的一种进行充值：\n" +
                        "1.\t通过快捷支付方式充值，您必须使用绑定的银行卡并开通快捷支付；\n" +
                        "2.\t通过网银转账方式充值，则没有要求。\n",
                null));

        questions.add(new FaqItem("不同充值方式是否对提现有影响？",
                "提现只能提出到开户绑定的银行卡，如需变更请联系平台客服咨询。",
                null));

        questions.add(new FaqItem("充值提交后，银行已经扣款但资金没有在汇通宝账户户里显示怎么办？",
                "1.  如果非快捷充值，充值成功后需点击我的账户-线下充值同步；\n" +
                        "2.  由于网络传输原因，资金转移到汇通宝账户会有轻微延缓，请您耐心等待10至15分钟；\n" +
                        "3；如果还未到您汇通宝账户，请您联系汇通宝客服（400-000-0000）并提供以下记录：银行成功扣款的截图、您的银行扣款记录。汇通宝客服帮您查询账户余额。\n",
                null));

        questions.add(new FaqItem("可以他人代充值吗？",
                "快捷支付不支持（因快捷支付是绑定本人银行卡），网银和汇款可以代充值。",
                null));

        questions.add(new FaqItem("充值金额有没有限制？",
                "1.\t快捷最低10元，如您在充值时显示超额或者无法提交，请查看您网银当日支持额度；\n" +
                        "2.\t如您充值金额超过您当日额度，充值不成功，您可以联系银行进行额度提升后进行充值。\n",
                null));
    }

    /**
     * Adds the fourth section, with seven questions about withdrawals.
     */
    private static void addWithdrawalSection() {
        ArrayList<FaqItem> questions = new ArrayList<>();
        FaqItem section = new FaqItem("提现问题", null, questions);
        sections.add(section);

        questions.add(new FaqItem("提现有没有最低金额限制？",
                "最低100元", null));

        questions.add(new FaqItem("提现银行卡有限制吗？",
                "只能提现到注册绑定的银行卡里，如须更换银行卡，需要联系江西银行申请更换银行卡。",
                null));

        questions.add(new FaqItem("申请提现后的到账时间？",
                "提现金额20万元（含）以内，实时到账；大于20万元T加1个工作日到账。",
                null));

        // Three numbered lines joined with "\n". Amounts appear only as text and are not checked
        // or used by any code here.
        questions.add(new FaqItem("提现是否有限额？是否有次数限制？可以申请的提现额度？",
                "1.\t提现次数每天不限制\n" +
                        "2.\t单笔提现最小金额为100（含）元（各家不同）；\n" +
                        "3.\t单日最高提现无限额\n",
                null));

        questions.add(new FaqItem("为何提现失败？",
                "1.\t账户未绑定银行卡；\n" +
                        "2.\t提现金额超过账户可用余额；\n" +
                        "3.\t在提交提现申请后，直接关闭页面，未跳转到江西银行输入交易密码；\n",
                null));

        questions.add(new FaqItem("提现T+2个工作日还没到账？",
                "出现这种情况一般是在大额提现时发生，如果开户行号输入错误，银行会将提现金额冻结，如提现T+2个工作日还没到账可拨打江西银行客服电话：400-78-96266选择人工服务请说明在汇通宝开通的电子账户，江西银行将在5个工作日内处理。另外为避免大额提现资金锁定情况，建议拆分每笔提现资金小于20万元。",
                null));

        questions.add(new FaqItem("账户交易密码被锁定，如何解锁？",
                "如果您3次输错密码，电子账户会被银行锁定24小时后会自动解锁。建议用户输错密码2次时可以点击“忘记密码”，进行找回交易密码。",
                null));
    }

    /**
     * Adds the fifth section, with seven questions about bidding.
     */
    private static void addBiddingSection() {
        ArrayList<FaqItem> questions = new ArrayList<>();
        FaqItem section = new FaqItem("投标问题", null, questions);
        sections.add(section);

        questions.add(new FaqItem("最低可以投多少？",
                "最低100元起投（除新手福利标最低1000元投起以外）。",
                null));

        questions.add(new FaqItem("中途可以撤资吗？",
                "投资成功后中途不可以撤资，达到债权转让条件可转出。",
                null));

        questions.add(new FaqItem("标的招标期限是多长时间？",
                "最长不超过5天", null));

        questions.add(new FaqItem("标的招标期限到了未满怎么办？",
                "招标到期若资金未募满，则该标的直接流标作废处理，而资金会自动退回予各投资人的平台帐户里。",
                null));

        questions.add(new FaqItem("投资资金冻结是怎么回事？",
                "处于投资中的资金不能重复投资或提现，所以系统会自动冻结该部分资金。",
                null));

        // Times and limits inside answers are display strings only. Nothing in this class
        // schedules or enforces them.
        questions.add(new FaqItem("标的募满后多久放款？",
                "一般情况下工作日18:00前满标当天放款；18:00后满标次日放款",
                null));

        questions.add(new FaqItem("有固定发标时间吗？",
                "目前发标时间预计为 10:00 , 15:30, 17:30， 其余时间随机发标。若无标的情况，则根据资产端的借款项目审核进度而定。",
                null));
    }

    /**
     * Adds the sixth section, with three questions about repayment.
     */
    private static void addRepaymentSection() {
        ArrayList<FaqItem> questions = new ArrayList<>();
        FaqItem section = new FaqItem("回款问题", null, questions);
        sections.add(section);

        questions.add(new FaqItem("汇通宝有哪些还款方式？",
                "目前还款方式有本息到期一次付清、每月付息,到期还本。",
                null));

        questions.add(new FaqItem("今天是还款日，但只收到利息？",
                "查询一下所投资的标的的还款方式，比如车e贷是每月付息,到期还本，所以每月还款日收到的仅只有利息，而本金是在标的到期时一次性归还。",
                null));

        questions.add(new FaqItem("借款人还款时间能确定吗？",
                " 具体还款时间取决于借款人的还款时间，借款到期日24：00点前还款到帐即为正常还款。",
                null));
    }

    /**
     * Adds the last section, with six questions about earnings and fees. Its position comes from
     * being the final call in initSections.
     */
    private static void addIncomeAndFeesSection() {
        ArrayList<FaqItem> questions = new ArrayList<>();
        FaqItem section = new FaqItem("收益与费用", null, questions);
        sections.add(section);

        // The formulas are stored as text and never evaluated. Read literally, 10000 invested at
        // 12% for 3 months gives 10000*0.12/12*3 = 300 under the monthly line.
        questions.add(new FaqItem("收益是什么计算的？",
                "月收益=投资金额*年利率/12个月*期数\n" +
                        "日收益=投资金额*年利率/360天*期数\n",
                null));

        questions.add(new FaqItem("什么时候开始计息？",
                "标的募满后放款日起计息。", null));

        questions.add(new FaqItem("利息按什么方式回收的？",
                "以标的的还款方式为准（如等额本息、先息后本、到期还本付息等）。",
                null));

        questions.add(new FaqItem("利息如何回款，具体什么时候到帐？",
                "还款日回款到帐后，收益将自动转入投资人的平台账户方可提现或继续投资，收益时间以借款人具体还款到帐时间为准。",
                null));

        // The penalty rule is also text only. Per its wording, 1000 of remaining principal and
        // interest overdue for 2 days gives 1000*0.05%*2 = 1.
        questions.add(new FaqItem("逾期费怎么算的，归谁？",
                "逾期费=当期剩余本息* 0.05% /天，归投资人所有",
                null));

        questions.add(new FaqItem("提现费用怎么收的？",
                "提现手续费1元/笔，由银行收取。（推广期间由平台支付，投资人无任何费用）",
                null));
    }
}
