/*
 * Gives fixed names to a flat set of integer channel codes as public static final int constants,
 * with no methods and no state. Each one is a compile-time constant, so the Java compiler copies
 * its value into any class that reads it, and it can serve as a switch case label. Changing a
 * value here only takes effect in other classes once they are recompiled. Declaration order
 * follows loose groups rather than numeric order. Many entries carry a trailing label that names
 * the channel.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * Holds only constants, so there is nothing to create or initialise. A code is looked up by name.
 * Going from a number back to a name means searching for the literal, since the class offers no
 * reverse table.
 */
public class SdkChannelKKK {
    /**
     * The block from here to zjqm runs from 237 to 245 in steps of one. 245 is the largest code
     * declared anywhere in the class, so the first number above all of them is 246.
     */
    public  static final int android_zhijin = 237;
    public static final int bytedance = 238;
    public static final int jiacheng = 239;
    public static final int daqin = 240;
    public static final int junhai = 241;
    public static final int jh = 242;
    public static final int xunlu = 243;
    public static final int mumu = 244;
    public static final int zjqm =245;


    /**
     * Platform pairs are not derived from each other. QF is 216 while iOS_QF is 213, yet JMSHT 214
     * is followed by iOS_JMSHT_YY 215, so no rule such as adding one maps an entry to its iOS
     * twin.
     */
    public static final int XMW = 53;
    public static final int JMSHT = 214;
    public static final int iOS_JMSHT_YY = 215;
    public static final int QF = 216;
    public static final int iOS_QF = 213;
    public static final int JueFeng = 217;
    public static final int MuShao = 224;

    /**
     * Declaration order does not follow value: QIHU360 3, ANFAN 5 and GAME3G 4 appear in that
     * order, so scanning down this list does not show the next unused number.
     */
    public static final int QIHU360 = 3;            // 360
    public static final int ANFAN = 5;              // 安锋
    public static final int GAME3G = 4;             // 3G
    public static final int DANGLE = 6;             // 当乐
    public static final int ZHUODONG = 41;          // 卓动
    public static final int HUAWEI = 8;             // 华为
    public static final int JINLI = 9;              // 金立
    public static final int QTLD = 60;
    public static final int KENO = 10;


    public static final int XIAOMI = 11;            // 小米
    public static final int OPPO = 12;              // OPPO
    public static final int UC = 13;                // UC
    public static final int BAIDU = 14;             // 百度
    /**
     * BAIDU91 (1) is a code of its own, separate from BAIDU (14), baidu_3K (128) and BaiDuYX
     * (229), so a comparison against BAIDU matches none of the others.
     */
    public static final int BAIDU91 = 1;
    public static final int VIVO = 22;              // VIVO

    public static final int LENOVO = 15;            // 联想
    public static final int UNION = 16;             // 银联
    public static final int TENGXUN = 20;           // 腾讯
    public static final int MOGOO = 21;             // 摩GO

    /**
     * The IOS_ prefixed block covers 61 to 70, plus IOS_KKK_SOTRE at 74. Elsewhere the platform is
     * marked by an iOS_ prefix or an _IOS suffix instead, so a search for iOS entries has to cover
     * all three spellings.
     */
    public static final int IOS_PP = 61;                    // IOS-PP
    public static final int IOS_KY = 62;                    // IOS-快用
    public static final int IOS_TBT = 63;                   // IOS-同步推
    public static final int IOS_iTools = 64;                // IOS-iTools
    public static final int IOS_AISI = 65;                  // IOS-AISI
    public static final int IOS_XY = 66;
    public static final int IOS_HAIMA = 67;                 // IOS-海马玩
    public static final int IOS_HAIMA_NEW = 68;             // IOS-海马玩-new
    public static final int IOS_I_IPHONE = 69;              // IOS-I-IPHONE
    public static final int IOS_FUJIA = 70;                 // IOS-复嘉
    public static final int IOS_KKK_SOTRE = 74;
    /**
     * KKK_TENGXUN (33) and TENGXUN (20) are different codes despite the shared label wording.
     */
    public static final int KKK_TENGXUN = 33;           // KKK_腾讯


    public static final int MEIZU = 32;             // MEIZU

    /**
     * The you99 family spans 220 to 223, plus you99huo at 226. MuShao is 224 and iOS_MuShaoyy is
     * 225, so the numbers of these two families interleave.
     */
    public static final int iOS_MuShaoyy = 225;
    public static final int iOS_you99yy = 221;
    public static final int you99bb = 222;
    public static final int iOS_you99bbyy = 223;

    public static final int TianWan = 30;           // 天玩

    /**
     * you99huo and you99 share the same trailing label yet hold different codes, 226 and 220, so
     * the label alone does not identify a code.
     */
    public static final int you99huo = 226;         // 游久
    public static final int you99 = 220;            // 游久

    public static final int YWAN = 29;              // 游玩网

    public static final int GS = 27;

    public static final int SDK9377 = 233;
    public static final int DDLE = 28;

    public static final int UUCUN = 34;
    public static final int ZHIDIAN = 35;           // 智点
    public static final int BAINA = 36;             // 百纳
    public static final int FANYUE = 37;
    public static final int COOLPAD = 38;
    public static final int YIGUO = 39;             // 易果
    public static final int CASE7 = 40;


    public static final int YYHUI = 42;             // 应用汇
    public static final int JIFENG = 43;
    public static final int ANJUBAO = 44;



    /**
     * CAOHUA (71) and CAOHUA_MSDK (86) also carry the same label while remaining separate codes.
     */
    public static final int CAOHUA = 71;         // 草花


    public static final int FANYUEDUOWAN = 47;
    public static final int HUANLIU = 49;

    /**
     * MOGOO360 (50) is distinct from both MOGOO (21) and QIHU360 (3), so it matches neither of
     * them.
     */
    public static final int MOGOO360 = 50;          // 360摩GO


    public static final int SDK4399 = 51;           // 4399


    public static final int YOUKU = 52;             // 优酷

    public static final int YOUZISDK = 54;
    public static final int XMFX = 236;
    public static final int SDK65 = 55;


    public static final int MZYW = 84;              // 魅族游戏

    public static final int YouLong = 56;

    public static final int PPS = 57;

    public static final int TENG3k = 59;



    public static final int KUGOU = 58;             // 酷狗



    public static final int CHANYOU = 31;

    public static final int ZHANGYUE = 78;          // 掌阅
    public static final int SINA = 79;              // 新浪

    public static final int DIYIQU_AB = 77;         // 第一区

    public static final int GAME_37 = 80;           // 37
    public static final int JRTT = 81;              // 今日头条
    public static final int EWan = 82;
    public static final int ZhuoYi = 83;
    public static final int LEWAN = 46;             // 乐玩
    public static final int MOMO = 48;              // 陌陌

    public static final int YYWAN = 26;             // YYwan
    public static final int MGuo = 123;
    public static final int YOULE = 24;
    public static final int XUNLEI = 23;            // 迅雷

    public static final int YSDK = 117;
    public static final int MoLi = 119;


    public static final int Mzw = 120;

    public static final int Nubiya = 124;           // 努比亚商店
    public static final int PPTV = 122;
    public static final int Samsung_AIBEI = 121;    //三星爱贝
    public static final int BlueStacks = 202;       //  蓝叠平台

    public static final int QMZS = 118;
    public static final int QMYX = 113;

    public static final int YOUMI = 25;             // 优米
    public static final int SZMY = 129;
    public static final int baidu_3K = 128;
    public static final int Samsung_YX = 127;


    public static final int ShouMeng = 97;


    public static final int CHMW = 234;
    public static final int KaoPu = 95;

    public static final int BiBiYouXi = 126;
    public static final int GaoShouYou = 125;

    /**
     * changxiang_ios at 140 sits between KeYi 139 and KeYi_IOS 141, so KeYi's iOS code is two
     * above it, not one.
     */
    public static final int changxiang_ios = 140;
    public static final int KeYi = 139;
    public static final int KeYi_IOS = 141;


    public static final int chacha1 = 99;
    public static final int DuWan = 94;
    public static final int DianDian = 98;
    public static final int DianDianLeGou = 105;
    public static final int MoPin_IOS = 100;
    public static final int huasuo = 101;
    public static final int Iphone51 = 106;

    public static final int tianyu = 218;

    /**
     * H5_ entries fall mostly between 146 and 179, with H5_yunwa 187, H5_maimeng 193, H5_jd 195
     * and H5_aoyou 196 declared later. h5_921game at 189 uses a lower-case prefix, so a
     * case-sensitive search for H5_ misses it.
     */
    public static final int H5_16Game = 149;
    public static final int H5_WhaleGame = 151;     // 鲸鱼
    public static final int H5_3500 = 147;          // H5-3500
    public static final int H5_XiaoXiong = 148;     // H5-小熊游戏
    public static final int H5_YouYue = 154;        // H5-游悦游戏
    public static final int H5_1758 = 155;          // H5-1758
    public static final int H5_7724 = 156;          // H5-7724
    public static final int H5_1758Game = 162;      // H5-1758游戏
    public static final int H5_7724Game = 161;      // H5-7724游戏
    public static final int ShiYue = 181;               // 时悦


    public static final int H5_51qu = 172;          // 51区
    public static final int SYZJ = 18;

    public static final int H5_QunHeiGame = 160;    // 群嘿游戏
    public static final int H5_WantPlay = 150;
    public static final int H5_XianXia = 158;
    public static final int H5_333Game = 157;       // H5-333
    public static final int H5_4177Game = 159;      // H5-4177
    public static final int H5_8090 = 167;          // 8090游戏
    public static final int H5_jssina = 166;        // jssina
    public static final int H5_CHANGDU = 165;
    public static final int H5_RAZOR = 164;         // 雷
    public static final int H5_NUKE = 163;          // 核
    public static final int bilibili = 174;


    public static final int HTC = 17;          // HTC

    public static final int H5_kewan = 169;          // H5 快玩
    public static final int H5_himalayas = 170;     // 喜马拉雅

    public static final int H5_aidiangame = 168;     // H5 爱点
    public static final int douyu = 171;

    public static final int H5_LiuLian = 152;
    public static final int H5_511wan = 153;        // 511游戏
    public static final int H5_168game = 173;       // H5-168game


    public static final int H5_game5144 = 175;       // H5-5144游戏
    public static final int H5_haoy666 = 176;
    public static final int H5_qqkongjian = 178;    // QQ空间开发者平台
    public static final int H5_wufan = 177;
    public static final int H5_yxjb = 179;


    public static final int H5_GameDog = 146;       // H5-GameDog



    public static final int SoGou = 76;             // 搜狗游戏
    public static final int LinYou = 75;            // 邻友
    public static final int ribao = 114;
    public static final int shxj = 115;

    public static final int WANDOUJIA = 2;          // 豌豆荚
    public static final int ANZHI = 19;             // android安智网


    /**
     * JCPlay and its iOS code are adjacent (133 and 134), but MaYa is 132 and MaYa_IOS is 142, ten
     * apart.
     */
    public static final int JCPlay = 133;
    public static final int JCPlay_IOS = 134;
    public static final int MaYa = 132;
    public static final int MaYa_IOS = 142;

    public static final int wan11 = 135;
    public static final int wan11_IOS = 136;
    public static final int SongShu = 137;

    public static final int SongShu_IOS = 138;
    public static final int Humi = 235;
    public static final int JDKJ = 73;


    public static final int CC_SDK = 87;
    public static final int LinYouYJ = 72;
    public static final int CAOHUA_MSDK = 86;       // 草花
    public static final int M360_SOCIAL_DATA = 85;
    public static final int SDK_07073 = 91;


    public static final int PaoJiao = 88;           // 泡椒
    public static final int ShouYouBang = 89;       // 手游帮
    public static final int LieBao = 92;
    public static final int KuaiYong = 93;


    public static final int XiaoQi = 145;


    public static final int LeiDian = 184;          // 雷电模拟器

    public static final int Sdk_49you = 96;         // 49游

    public static final int AngDa = 112;            // 昂达

    public static final int BenShouJi = 103;
    public static final int ZLZS = 104;
    public static final int xscm = 107;
    public static final int qianbao = 108;
    public static final int ll = 109;
    public static final int leshi = 110;
    public static final int changmeng = 111;
    public static final int DOUDOU = 45;



    public static final int shunwang = 102;         //顺网平台
    /**
     * FeiMiao and FeiMiao_IOS (143, 144) and FISH and FISH_IOS (130, 131) are adjacent pairs, as
     * are i9 211 and iOS_i9 212. iOS_PPS at 210 is far from PPS at 57.
     */
    public static final int FeiMiao = 143;
    public static final int FeiMiao_IOS = 144;      // IOS-飞秒
    public static final int FISH = 130;
    public static final int FISH_IOS = 131;
    public static final int iOS_LeHiHi = 200;       // 乐嗨嗨
    public static final int iOS_PPS  = 210;         // IOS PPS
    public static final int iOS_i9   = 212;
    public static final int i9       = 211;

    public static final int AnQu = 90;
    public static final int AiYueWan = 116;
    public static final int wifikey = 183;
    public static final int liebaoyidong = 180;
    public static final int tt = 182;

    public static final int iOS_shiyue = 194;
    public static final int iOS_ShenHai = 197;



    /**
     * iOS_tianyu (191) lies below tianyu (218), and iOS_zhijin (192) lies far below android_zhijin
     * (237). In these pairs the iOS code is the smaller one.
     */
    public static final int iOS_tianyu = 191;

    public static final int H5_yunwa = 187;

    public static final int iOS_zhijin = 192;


    public static final int iOS_qiwan = 188;
    public static final int h5_921game = 189;
    public static final int yxfan = 186;        // 游戏饭

    public static final int QuXuan = 190;

    public static final int H5_maimeng = 193;


    public static final int H5_aoyou = 196;
    public static final int H5_jd = 195;


    public static final int LeYou = 198;

    public static final int LeHiHi = 199;
    public static final int iOS_KUYOU = 208;
    public static final int KUYOU = 207;
    public static final int ZHILE = 209;

    /**
     * QuXuan is 190 but iOS_QuXuan is 206, while KUYOU 207 and iOS_KUYOU 208 sit next to each
     * other.
     */
    public static final int iOS_QuXuan = 206;

    public static final int YeShen = 205;

    public static final int NetEaseCloud = 204;     // 网易云游戏平台
    public static final int yuewen = 203;           // 阅文  平台

    public static final int douyin = 201;           // 抖音  平台


    public static final int BaiDuYX = 229;     // 百度游戏渠道

    public static final int  el   = 228;

    /**
     * 0 is the smallest code in the class. It is also the default value of any int field or array
     * element in Java, so a channel int that was never assigned compares equal to KKK.
     */
    public static final int KKK                     = 0;

    public static final int YouQu61 = 231;


}
