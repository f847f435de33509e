package net.obdefen.myojiFamilyTreeNippon;

import net.obdefen.util.widget.MyDialogFragment;

/**
 * Screen class built on TemplateFamilyTreeActivity that also serves as a
 * MyDialogFragment.Callback. It holds the Gregorian-date-to-Japanese-era conversion below.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {
    /**
     * 年号計算
     */
    String greToJpn2(int y, int m, int d){
        // Returns "label,year" with no space after the comma, for example "慶長,5". The first year
        // of every label comes back as the digit 1. Before 1868 only y decides the result, and m
        // and d are ignored. From 1868 on, the packed date below is compared so that a change
        // partway through a year falls on the right day. Branches are tried top to bottom and the
        // first range that contains the input wins. The method never returns null; input it cannot
        // place gives an empty string.
        int yyyymmdd = y * 10000 + m * 100 + d;
        // Start of the table. A year of 70 or less, including 0 and negatives, matches no range
        // and reaches the empty-string return at the bottom. Each range is open below and closed
        // above, as (lower, upper]. The lower bound of every branch must equal the upper bound of
        // the branch before it, or a year falls into a gap and returns an empty string.
        if ((y > 70) && (y <= 130)) {
            // Subtracting the lower bound makes the first year of the range come out as 1. For
            // example, 71 gives 景行,1 and 130 gives 景行,60. Every year-only branch below follows the
            // same pattern: the subtracted number equals the lower bound in its own condition. If
            // a bound moves, that offset must move with it, or the count starts at 0 or 2.
            y -= 70;
            return ("景行," + String.valueOf(y));
        } else if ((y > 130) && (y <= 191)) {
            y -= 130;
            return ("成務," + String.valueOf(y));
        } else if ((y > 191) && (y <= 200)) {
            y -= 191;
            return ("仲哀," + String.valueOf(y));
        } else if ((y > 200) && (y <= 269)) {
            y -= 200;
            return ("神功," + String.valueOf(y));
        } else if ((y > 269) && (y <= 312)) {
            y -= 269;
            return ("応神," + String.valueOf(y));
        } else if ((y > 312) && (y <= 399)) {
            y -= 312;
            return ("仁徳," + String.valueOf(y));
        } else if ((y > 399) && (y <= 405)) {
            y -= 399;
            return ("履中," + String.valueOf(y));
        } else if ((y > 405) && (y <= 411)) {
            y -= 405;
            return ("反正," + String.valueOf(y));
        } else if ((y > 411) && (y <= 453)) {
            y -= 411;
            return ("允恭," + String.valueOf(y));
        } else if ((y > 453) && (y <= 456)) {
            y -= 453;
            return ("安康," + String.valueOf(y));
        } else if ((y > 456) && (y <= 479)) {
            y -= 456;
            return ("雄略," + String.valueOf(y));
        } else if ((y > 479) && (y <= 484)) {
            y -= 479;
            return ("清寧," + String.valueOf(y));
        } else if ((y > 484) && (y <= 487)) {
            y -= 484;
            return ("顕宗," + String.valueOf(y));
        } else if ((y > 487) && (y <= 498)) {
            y -= 487;
            return ("仁賢," + String.valueOf(y));
        } else if ((y > 498) && (y <= 506)) {
            y -= 498;
            return ("武烈," + String.valueOf(y));
        } else if ((y > 506) && (y <= 533)) {
            y -= 506;
            return ("継体," + String.valueOf(y));
        } else if ((y > 533) && (y <= 535)) {
            y -= 533;
            return ("安閑," + String.valueOf(y));
        } else if ((y > 535) && (y <= 539)) {
            y -= 535;
            return ("宣化," + String.valueOf(y));
        } else if ((y > 539) && (y <= 571)) {
            y -= 539;
            return ("欽明," + String.valueOf(y));
        } else if ((y > 571) && (y <= 585)) {
            y -= 571;
            return ("敏達," + String.valueOf(y));
        } else if ((y > 585) && (y <= 587)) {
            y -= 585;
            return ("用明," + String.valueOf(y));
        } else if ((y > 587) && (y <= 592)) {
            y -= 587;
            return ("崇峻," + String.valueOf(y));
        } else if ((y > 592) && (y <= 628)) {
            y -= 592;
            return ("推古," + String.valueOf(y));
        } else if ((y > 628) && (y <= 641)) {
            y -= 628;
            return ("舒明," + String.valueOf(y));
        } else if ((y > 641) && (y <= 644)) {
            y -= 641;
            return ("皇極," + String.valueOf(y));
        } else if ((y > 644) && (y <= 649)) {
            y -= 644;
            // Example: 645 gives 大化,1 and 649 gives 大化,5, and then 650 starts 白雉 at 1.
            return ("大化," + String.valueOf(y));
        } else if ((y > 649) && (y <= 654)) {
            y -= 649;
            return ("白雉," + String.valueOf(y));
        } else if ((y > 654) && (y <= 661)) {
            y -= 654;
            return ("斉明," + String.valueOf(y));
        } else if ((y > 661) && (y <= 671)) {
            y -= 661;
            return ("天智," + String.valueOf(y));
        } else if ((y > 671) && (y <= 685)) {
            y -= 671;
            return ("天武," + String.valueOf(y));
        } else if ((y > 685) && (y <= 686)) {
            // One-year range. Only 686 lands here, as 朱鳥,1, and 687 starts 持統 at 1.
            y -= 685;
            return ("朱鳥," + String.valueOf(y));
        } else if ((y > 686) && (y <= 696)) {
            y -= 686;
            return ("持統," + String.valueOf(y));
        } else if ((y > 696) && (y <= 700)) {
            y -= 696;
            return ("文武," + String.valueOf(y));
        } else if ((y > 700) && (y <= 703)) {
            y -= 700;
            return ("大宝," + String.valueOf(y));
        } else if ((y > 703) && (y <= 707)) {
            y -= 703;
            return ("慶雲," + String.valueOf(y));
        } else if ((y > 707) && (y <= 714)) {
            y -= 707;
            return ("和銅," + String.valueOf(y));
        } else if ((y > 714) && (y <= 716)) {
            y -= 714;
            return ("霊亀," + String.valueOf(y));
        } else if ((y > 716) && (y <= 723)) {
            y -= 716;
            return ("養老," + String.valueOf(y));
        } else if ((y > 723) && (y <= 728)) {
            y -= 723;
            return ("神亀," + String.valueOf(y));
        } else if ((y > 728) && (y <= 748)) {
            y -= 728;
            return ("天平," + String.valueOf(y));
        } else if ((y > 748) && (y <= 756)) {
            y -= 748;
            return ("天平勝宝," + String.valueOf(y));
        } else if ((y > 756) && (y <= 764)) {
            y -= 756;
            return ("天平宝字," + String.valueOf(y));
        } else if ((y > 764) && (y <= 766)) {
            y -= 764;
            return ("天平神護," + String.valueOf(y));
        } else if ((y > 766) && (y <= 769)) {
            y -= 766;
            return ("神護景雲," + String.valueOf(y));
        } else if ((y > 769) && (y <= 781)) {
            y -= 769;
            return ("宝亀," + String.valueOf(y));
        } else if ((y > 780) && (y <= 781)) {
            y -= 780;
            return ("天応," + String.valueOf(y));
        } else if ((y > 781) && (y <= 805)) {
            y -= 781;
            return ("延暦," + String.valueOf(y));
        } else if ((y > 805) && (y <= 809)) {
            y -= 805;
            return ("大同," + String.valueOf(y));
        } else if ((y > 809) && (y <= 823)) {
            y -= 809;
            return ("弘仁," + String.valueOf(y));
        } else if ((y > 823) && (y <= 833)) {
            y -= 823;
            return ("天長," + String.valueOf(y));
        } else if ((y > 833) && (y <= 847)) {
            y -= 833;
            return ("承和," + String.valueOf(y));
        } else if ((y > 847) && (y <= 850)) {
            y -= 847;
            return ("嘉祥," + String.valueOf(y));
        } else if ((y > 850) && (y <= 853)) {
            y -= 850;
            return ("仁寿," + String.valueOf(y));
        } else if ((y > 853) && (y <= 856)) {
            y -= 853;
            return ("斉衡," + String.valueOf(y));
        } else if ((y > 856) && (y <= 858)) {
            y -= 856;
            return ("天安," + String.valueOf(y));
        } else if ((y > 858) && (y <= 876)) {
            y -= 858;
            return ("貞観," + String.valueOf(y));
        } else if ((y > 876) && (y <= 884)) {
            y -= 876;
            return ("元慶," + String.valueOf(y));
        } else if ((y > 884) && (y <= 888)) {
            y -= 884;
            return ("仁和," + String.valueOf(y));
        } else if ((y > 888) && (y <= 897)) {
            y -= 888;
            return ("寛平," + String.valueOf(y));
        } else if ((y > 897) && (y <= 900)) {
            y -= 897;
            return ("昌泰," + String.valueOf(y));
        } else if ((y > 900) && (y <= 922)) {
            y -= 900;
            return ("延喜," + String.valueOf(y));
        } else if ((y > 922) && (y <= 930)) {
            y -= 922;
            return ("延長," + String.valueOf(y));
        } else if ((y > 930) && (y <= 937)) {
            y -= 930;
            return ("承平," + String.valueOf(y));
        } else if ((y > 937) && (y <= 946)) {
            y -= 937;
            return ("天慶," + String.valueOf(y));
        } else if ((y > 946) && (y <= 956)) {
            y -= 946;
            return ("天暦," + String.valueOf(y));
        } else if ((y > 956) && (y <= 960)) {
            y -= 956;
            return ("天徳," + String.valueOf(y));
        } else if ((y > 960) && (y <= 963)) {
            y -= 960;
            return ("応和," + String.valueOf(y));
        } else if ((y > 963) && (y <= 967)) {
            y -= 963;
            return ("康保," + String.valueOf(y));
        } else if ((y > 967) && (y <= 969)) {
            y -= 967;
            return ("安和," + String.valueOf(y));
        } else if ((y > 969) && (y <= 972)) {
            y -= 969;
            return ("天禄," + String.valueOf(y));
        } else if ((y > 972) && (y <= 975)) {
            y -= 972;
            return ("天延," + String.valueOf(y));
        } else if ((y > 975) && (y <= 977)) {
            y -= 975;
            return ("貞元," + String.valueOf(y));
        } else if ((y > 977) && (y <= 982)) {
            y -= 977;
            return ("天元," + String.valueOf(y));
        } else if ((y > 982) && (y <= 984)) {
            y -= 982;
            return ("永観," + String.valueOf(y));
        } else if ((y > 984) && (y <= 986)) {
            y -= 984;
            return ("寛和," + String.valueOf(y));
        } else if ((y > 986) && (y <= 988)) {
            y -= 986;
            return ("永延," + String.valueOf(y));
        } else if ((y > 988) && (y <= 989)) {
            y -= 988;
            return ("永祚," + String.valueOf(y));
        } else if ((y > 989) && (y <= 994)) {
            y -= 989;
            return ("正暦," + String.valueOf(y));
        } else if ((y > 994) && (y <= 998)) {
            y -= 994;
            return ("長徳," + String.valueOf(y));
        } else if ((y > 998) && (y <= 1003)) {
            y -= 998;
            return ("長保," + String.valueOf(y));
        } else if ((y > 1003) && (y <= 1011)) {
            y -= 1003;
            return ("寛弘," + String.valueOf(y));
        } else if ((y > 1011) && (y <= 1016)) {
            y -= 1011;
            return ("長和," + String.valueOf(y));
        } else if ((y > 1016) && (y <= 1020)) {
            y -= 1016;
            return ("寛仁," + String.valueOf(y));
        } else if ((y > 1020) && (y <= 1023)) {
            y -= 1020;
            return ("治安," + String.valueOf(y));
        } else if ((y > 1023) && (y <= 1027)) {
            y -= 1023;
            return ("万寿," + String.valueOf(y));
        } else if ((y > 1027) && (y <= 1036)) {
            y -= 1027;
            return ("長元," + String.valueOf(y));
        } else if ((y > 1036) && (y <= 1039)) {
            y -= 1036;
            return ("長暦," + String.valueOf(y));
        } else if ((y > 1039) && (y <= 1043)) {
            y -= 1039;
            return ("長久," + String.valueOf(y));
        } else if ((y > 1043) && (y <= 1045)) {
            y -= 1043;
            return ("寛徳," + String.valueOf(y));
        } else if ((y > 1045) && (y <= 1052)) {
            y -= 1045;
            return ("永承," + String.valueOf(y));
        } else if ((y > 1052) && (y <= 1057)) {
            y -= 1052;
            return ("天喜," + String.valueOf(y));
        } else if ((y > 1057) && (y <= 1064)) {
            y -= 1057;
            return ("康平," + String.valueOf(y));
        } else if ((y > 1064) && (y <= 1068)) {
            y -= 1064;
            return ("治暦," + String.valueOf(y));
        } else if ((y > 1068) && (y <= 1073)) {
            y -= 1068;
            return ("延久," + String.valueOf(y));
        } else if ((y > 1073) && (y <= 1076)) {
            y -= 1073;
            return ("承保," + String.valueOf(y));
        } else if ((y > 1076) && (y <= 1080)) {
            y -= 1076;
            return ("承暦," + String.valueOf(y));
        } else if ((y > 1080) && (y <= 1083)) {
            y -= 1080;
            return ("永保," + String.valueOf(y));
        } else if ((y > 1083) && (y <= 1086)) {
            y -= 1083;
            return ("応徳," + String.valueOf(y));
        } else if ((y > 1086) && (y <= 1093)) {
            y -= 1086;
            return ("寛治," + String.valueOf(y));
        } else if ((y > 1093) && (y <= 1095)) {
            y -= 1093;
            return ("嘉保," + String.valueOf(y));
        } else if ((y > 1095) && (y <= 1096)) {
            y -= 1095;
            return ("永長," + String.valueOf(y));
        } else if ((y > 1096) && (y <= 1098)) {
            y -= 1096;
            return ("承徳," + String.valueOf(y));
        } else if ((y > 1098) && (y <= 1103)) {
            y -= 1098;
            return ("康和," + String.valueOf(y));
        } else if ((y > 1103) && (y <= 1105)) {
            y -= 1103;
            return ("長治," + String.valueOf(y));
        } else if ((y > 1105) && (y <= 1107)) {
            y -= 1105;
            return ("嘉承," + String.valueOf(y));
        } else if ((y > 1107) && (y <= 1109)) {
            y -= 1107;
            return ("天仁," + String.valueOf(y));
        } else if ((y > 1109) && (y <= 1112)) {
            y -= 1109;
            return ("天永," + String.valueOf(y));
        } else if ((y > 1112) && (y <= 1117)) {
            y -= 1112;
            return ("永久," + String.valueOf(y));
        } else if ((y > 1117) && (y <= 1119)) {
            y -= 1117;
            return ("元永," + String.valueOf(y));
        } else if ((y > 1119) && (y <= 1123)) {
            y -= 1119;
            return ("保安," + String.valueOf(y));
        } else if ((y > 1123) && (y <= 1125)) {
            y -= 1123;
            return ("天治," + String.valueOf(y));
        } else if ((y > 1125) && (y <= 1130)) {
            y -= 1125;
            return ("大治," + String.valueOf(y));
        } else if ((y > 1130) && (y <= 1131)) {
            y -= 1130;
            return ("天承," + String.valueOf(y));
        } else if ((y > 1131) && (y <= 1134)) {
            y -= 1131;
            return ("長承," + String.valueOf(y));
        } else if ((y > 1134) && (y <= 1140)) {
            y -= 1134;
            return ("保延," + String.valueOf(y));
        } else if ((y > 1140) && (y <= 1141)) {
            y -= 1140;
            return ("永治," + String.valueOf(y));
        } else if ((y > 1141) && (y <= 1143)) {
            y -= 1141;
            return ("康治," + String.valueOf(y));
        } else if ((y > 1143) && (y <= 1144)) {
            y -= 1143;
            return ("天養," + String.valueOf(y));
        } else if ((y > 1144) && (y <= 1150)) {
            y -= 1144;
            return ("久安," + String.valueOf(y));
        } else if ((y > 1150) && (y <= 1153)) {
            y -= 1150;
            return ("仁平," + String.valueOf(y));
        } else if ((y > 1153) && (y <= 1155)) {
            y -= 1153;
            return ("久寿," + String.valueOf(y));
        } else if ((y > 1155) && (y <= 1158)) {
            y -= 1155;
            return ("保元," + String.valueOf(y));
        } else if ((y > 1158) && (y <= 1159)) {
            y -= 1158;
            return ("平治," + String.valueOf(y));
        } else if ((y > 1159) && (y <= 1160)) {
            y -= 1159;
            return ("永暦," + String.valueOf(y));
        } else if ((y > 1160) && (y <= 1162)) {
            y -= 1160;
            return ("応保," + String.valueOf(y));
        } else if ((y > 1162) && (y <= 1164)) {
            y -= 1162;
            return ("長寛," + String.valueOf(y));
        } else if ((y > 1164) && (y <= 1165)) {
            y -= 1164;
            return ("永万," + String.valueOf(y));
        } else if ((y > 1165) && (y <= 1168)) {
            y -= 1165;
            return ("仁安," + String.valueOf(y));
        } else if ((y > 1168) && (y <= 1170)) {
            y -= 1168;
            return ("嘉応," + String.valueOf(y));
        } else if ((y > 1170) && (y <= 1174)) {
            y -= 1170;
            return ("承安," + String.valueOf(y));
        } else if ((y > 1174) && (y <= 1176)) {
            y -= 1174;
            return ("安元," + String.valueOf(y));
        } else if ((y > 1176) && (y <= 1180)) {
            y -= 1176;
            return ("治承," + String.valueOf(y));
        } else if ((y > 1180) && (y <= 1181)) {
            y -= 1180;
            return ("養和," + String.valueOf(y));
        } else if ((y > 1181) && (y <= 1183)) {
            y -= 1181;
            return ("寿永," + String.valueOf(y));
        } else if ((y > 1183) && (y <= 1184)) {
            y -= 1183;
            return ("元暦," + String.valueOf(y));
        } else if ((y > 1184) && (y <= 1189)) {
            y -= 1184;
            return ("文治," + String.valueOf(y));
        } else if ((y > 1189) && (y <= 1198)) {
            y -= 1189;
            return ("建久," + String.valueOf(y));
        } else if ((y > 1198) && (y <= 1200)) {
            y -= 1198;
            return ("正治," + String.valueOf(y));
        } else if ((y > 1200) && (y <= 1203)) {
            y -= 1200;
            return ("建仁," + String.valueOf(y));
        } else if ((y > 1203) && (y <= 1205)) {
            y -= 1203;
            return ("元久," + String.valueOf(y));
        } else if ((y > 1205) && (y <= 1206)) {
            y -= 1205;
            return ("建永," + String.valueOf(y));
        } else if ((y > 1206) && (y <= 1210)) {
            y -= 1206;
            return ("承元," + String.valueOf(y));
        } else if ((y > 1210) && (y <= 1212)) {
            y -= 1210;
            return ("建暦," + String.valueOf(y));
        } else if ((y > 1212) && (y <= 1218)) {
            y -= 1212;
            return ("建保," + String.valueOf(y));
        } else if ((y > 1218) && (y <= 1221)) {
            y -= 1218;
            return ("承久," + String.valueOf(y));
        } else if ((y > 1221) && (y <= 1223)) {
            y -= 1221;
            return ("貞応," + String.valueOf(y));
        } else if ((y > 1223) && (y <= 1224)) {
            y -= 1223;
            return ("元仁," + String.valueOf(y));
        } else if ((y > 1224) && (y <= 1226)) {
            y -= 1224;
            return ("嘉禄," + String.valueOf(y));
        } else if ((y > 1226) && (y <= 1228)) {
            y -= 1226;
            return ("安貞," + String.valueOf(y));
        } else if ((y > 1228) && (y <= 1231)) {
            y -= 1228;
            return ("寛喜," + String.valueOf(y));
        } else if ((y > 1231) && (y <= 1232)) {
            y -= 1231;
            return ("貞永," + String.valueOf(y));
        } else if ((y > 1232) && (y <= 1233)) {
            y -= 1232;
            return ("天福," + String.valueOf(y));
        } else if ((y > 1233) && (y <= 1234)) {
            y -= 1233;
            return ("文暦," + String.valueOf(y));
        } else if ((y > 1234) && (y <= 1237)) {
            y -= 1234;
            return ("嘉禎," + String.valueOf(y));
        } else if ((y > 1237) && (y <= 1238)) {
            y -= 1237;
            return ("暦仁," + String.valueOf(y));
        } else if ((y > 1238) && (y <= 1239)) {
            y -= 1238;
            return ("延応," + String.valueOf(y));
        } else if ((y > 1239) && (y <= 1242)) {
            y -= 1239;
            return ("仁治," + String.valueOf(y));
        } else if ((y > 1242) && (y <= 1246)) {
            y -= 1242;
            return ("寛元," + String.valueOf(y));
        } else if ((y > 1246) && (y <= 1248)) {
            y -= 1246;
            return ("宝治," + String.valueOf(y));
        } else if ((y > 1248) && (y <= 1255)) {
            y -= 1248;
            return ("建長," + String.valueOf(y));
        } else if ((y > 1255) && (y <= 1256)) {
            y -= 1255;
            return ("康元," + String.valueOf(y));
        } else if ((y > 1256) && (y <= 1258)) {
            y -= 1256;
            return ("正嘉," + String.valueOf(y));
        } else if ((y > 1258) && (y <= 1259)) {
            y -= 1258;
            return ("正元," + String.valueOf(y));
        } else if ((y > 1259) && (y <= 1260)) {
            y -= 1259;
            return ("文応," + String.valueOf(y));
        } else if ((y > 1260) && (y <= 1263)) {
            y -= 1260;
            return ("弘長," + String.valueOf(y));
        } else if ((y > 1263) && (y <= 1274)) {
            y -= 1263;
            return ("文永," + String.valueOf(y));
        } else if ((y > 1274) && (y <= 1277)) {
            y -= 1274;
            return ("建治," + String.valueOf(y));
        } else if ((y > 1277) && (y <= 1287)) {
            y -= 1277;
            return ("弘安," + String.valueOf(y));
        } else if ((y > 1287) && (y <= 1292)) {
            y -= 1287;
            return ("正応," + String.valueOf(y));
        } else if ((y > 1292) && (y <= 1298)) {
            y -= 1292;
            return ("永仁," + String.valueOf(y));
        } else if ((y > 1298) && (y <= 1301)) {
            y -= 1298;
            return ("正安," + String.valueOf(y));
        } else if ((y > 1301) && (y <= 1302)) {
            y -= 1301;
            return ("乾元," + String.valueOf(y));
        } else if ((y > 1302) && (y <= 1305)) {
            y -= 1302;
            return ("嘉元," + String.valueOf(y));
        } else if ((y > 1305) && (y <= 1307)) {
            y -= 1305;
            return ("徳治," + String.valueOf(y));
        } else if ((y > 1307) && (y <= 1310)) {
            y -= 1307;
            return ("延慶," + String.valueOf(y));
        } else if ((y > 1310) && (y <= 1311)) {
            y -= 1310;
            return ("応長," + String.valueOf(y));
        } else if ((y > 1311) && (y <= 1316)) {
            y -= 1311;
            return ("正和," + String.valueOf(y));
        } else if ((y > 1316) && (y <= 1318)) {
            y -= 1316;
            return ("文保," + String.valueOf(y));
        } else if ((y > 1318) && (y <= 1320)) {
            y -= 1318;
            return ("元応," + String.valueOf(y));
        } else if ((y > 1320) && (y <= 1323)) {
            y -= 1320;
            return ("元亨," + String.valueOf(y));
        } else if ((y > 1323) && (y <= 1325)) {
            y -= 1323;
            return ("正中," + String.valueOf(y));
        } else if ((y > 1325) && (y <= 1328)) {
            y -= 1325;
            return ("嘉暦," + String.valueOf(y));
        } else if ((y > 1328) && (y <= 1330)) {
            y -= 1328;
            return ("元徳," + String.valueOf(y));
        } else if ((y > 1330) && (y <= 1333)) {
            y -= 1330;
            return ("元弘," + String.valueOf(y));
        } else if ((y > 1333) && (y <= 1335)) {
            // Example: 1334 gives 建武,1 and 1335 gives 建武,2. Each year maps to a single label in
            // this table.
            y -= 1333;
            return ("建武," + String.valueOf(y));
        } else if ((y > 1335) && (y <= 1339)) {
            y -= 1335;
            return ("延元," + String.valueOf(y));
        } else if ((y > 1339) && (y <= 1345)) {
            y -= 1339;
            return ("興国," + String.valueOf(y));
        } else if ((y > 1345) && (y <= 1369)) {
            y -= 1345;
            return ("正平," + String.valueOf(y));
        } else if ((y > 1369) && (y <= 1371)) {
            y -= 1369;
            return ("建徳," + String.valueOf(y));
        } else if ((y > 1371) && (y <= 1374)) {
            y -= 1371;
            return ("文中," + String.valueOf(y));
        } else if ((y > 1374) && (y <= 1380)) {
            y -= 1374;
            return ("天授," + String.valueOf(y));
        } else if ((y > 1380) && (y <= 1383)) {
            y -= 1380;
            return ("弘和," + String.valueOf(y));
        } else if ((y > 1383) && (y <= 1389)) {
            y -= 1383;
            return ("元中," + String.valueOf(y));
        } else if ((y > 1389) && (y <= 1393)) {
            y -= 1389;
            return ("明徳," + String.valueOf(y));
        } else if ((y > 1393) && (y <= 1427)) {
            // Long range: 1394 gives 応永,1 and 1427 gives 応永,34.
            y -= 1393;
            return ("応永," + String.valueOf(y));
        } else if ((y > 1427) && (y <= 1428)) {
            y -= 1427;
            return ("正長," + String.valueOf(y));
        } else if ((y > 1428) && (y <= 1440)) {
            y -= 1428;
            return ("永享," + String.valueOf(y));
        } else if ((y > 1440) && (y <= 1443)) {
            y -= 1440;
            return ("嘉吉," + String.valueOf(y));
        } else if ((y > 1443) && (y <= 1448)) {
            y -= 1443;
            return ("文安," + String.valueOf(y));
        } else if ((y > 1448) && (y <= 1451)) {
            y -= 1448;
            return ("宝徳," + String.valueOf(y));
        } else if ((y > 1451) && (y <= 1454)) {
            y -= 1451;
            return ("享徳," + String.valueOf(y));
        } else if ((y > 1454) && (y <= 1456)) {
            y -= 1454;
            return ("康正," + String.valueOf(y));
        } else if ((y > 1456) && (y <= 1459)) {
            y -= 1456;
            return ("長禄," + String.valueOf(y));
        } else if ((y > 1459) && (y <= 1465)) {
            y -= 1459;
            return ("寛正," + String.valueOf(y));
        } else if ((y > 1465) && (y <= 1466)) {
            y -= 1465;
            return ("文正," + String.valueOf(y));
        } else if ((y > 1466) && (y <= 1468)) {
            y -= 1466;
            return ("応仁," + String.valueOf(y));
        } else if ((y > 1468) && (y <= 1486)) {
            y -= 1468;
            return ("文明," + String.valueOf(y));
        } else if ((y > 1486) && (y <= 1488)) {
            y -= 1486;
            return ("長享," + String.valueOf(y));
        } else if ((y > 1488) && (y <= 1491)) {
            y -= 1488;
            return ("延徳," + String.valueOf(y));
        } else if ((y > 1491) && (y <= 1500)) {
            y -= 1491;
            return ("明応," + String.valueOf(y));
        } else if ((y > 1500) && (y <= 1503)) {
            y -= 1500;
            return ("文亀," + String.valueOf(y));
        } else if ((y > 1503) && (y <= 1520)) {
            y -= 1503;
            return ("永正," + String.valueOf(y));
        } else if ((y > 1520) && (y <= 1527)) {
            y -= 1520;
            return ("大永," + String.valueOf(y));
        } else if ((y > 1527) && (y <= 1531)) {
            y -= 1527;
            return ("享禄," + String.valueOf(y));
        } else if ((y > 1531) && (y <= 1554)) {
            y -= 1531;
            return ("天文," + String.valueOf(y));
        } else if ((y > 1554) && (y <= 1557)) {
            y -= 1554;
            return ("弘治," + String.valueOf(y));
        } else if ((y > 1557) && (y <= 1569)) {
            y -= 1557;
            return ("永禄," + String.valueOf(y));
        } else if ((y > 1569) && (y <= 1572)) {
            y -= 1569;
            return ("元亀," + String.valueOf(y));
        } else if ((y > 1572) && (y <= 1591)) {
            y -= 1572;
            return ("天正," + String.valueOf(y));
        } else if ((y > 1591) && (y <= 1595)) {
            y -= 1591;
            return ("文禄," + String.valueOf(y));
        } else if ((y > 1595) && (y <= 1614)) {
            // Example: 1600 gives 慶長,5 and 1614 gives 慶長,19. The month is still ignored, so any
            // day of 1615 counts as 元和,1.
            y -= 1595;
            return ("慶長," + String.valueOf(y));
        } else if ((y > 1614) && (y <= 1623)) {
            y -= 1614;
            return ("元和," + String.valueOf(y));
        } else if ((y > 1623) && (y <= 1643)) {
            y -= 1623;
            return ("寛永," + String.valueOf(y));
        } else if ((y > 1643) && (y <= 1647)) {
            y -= 1643;
            return ("正保," + String.valueOf(y));
        } else if ((y > 1647) && (y <= 1651)) {
            y -= 1647;
            return ("慶安," + String.valueOf(y));
        } else if ((y > 1651) && (y <= 1654)) {
            y -= 1651;
            return ("承応," + String.valueOf(y));
        } else if ((y > 1654) && (y <= 1657)) {
            y -= 1654;
            return ("明暦," + String.valueOf(y));
        } else if ((y > 1657) && (y <= 1660)) {
            y -= 1657;
            return ("万治," + String.valueOf(y));
        } else if ((y > 1660) && (y <= 1672)) {
            y -= 1660;
            return ("寛文," + String.valueOf(y));
        } else if ((y > 1672) && (y <= 1680)) {
            y -= 1672;
            return ("延宝," + String.valueOf(y));
        } else if ((y > 1680) && (y <= 1683)) {
            y -= 1680;
            return ("天和," + String.valueOf(y));
        } else if ((y > 1683) && (y <= 1687)) {
            y -= 1683;
            return ("貞享," + String.valueOf(y));
        } else if ((y > 1687) && (y <= 1703)) {
            y -= 1687;
            return ("元禄," + String.valueOf(y));
        } else if ((y > 1703) && (y <= 1710)) {
            y -= 1703;
            return ("宝永," + String.valueOf(y));
        } else if ((y > 1710) && (y <= 1715)) {
            y -= 1710;
            return ("正徳," + String.valueOf(y));
        } else if ((y > 1715) && (y <= 1735)) {
            y -= 1715;
            return ("享保," + String.valueOf(y));
        } else if ((y > 1735) && (y <= 1740)) {
            y -= 1735;
            return ("元文," + String.valueOf(y));
        } else if ((y > 1740) && (y <= 1743)) {
            y -= 1740;
            return ("寛保," + String.valueOf(y));
        } else if ((y > 1743) && (y <= 1747)) {
            y -= 1743;
            return ("延享," + String.valueOf(y));
        } else if ((y > 1747) && (y <= 1750)) {
            y -= 1747;
            return ("寛延," + String.valueOf(y));
        } else if ((y > 1750) && (y <= 1763)) {
            y -= 1750;
            return ("宝暦," + String.valueOf(y));
        } else if ((y > 1763) && (y <= 1771)) {
            y -= 1763;
            return ("明和," + String.valueOf(y));
        } else if ((y > 1771) && (y <= 1780)) {
            y -= 1771;
            return ("安永," + String.valueOf(y));
        } else if ((y > 1780) && (y <= 1788)) {
            y -= 1780;
            return ("天明," + String.valueOf(y));
        } else if ((y > 1788) && (y <= 1800)) {
            y -= 1788;
            return ("寛政," + String.valueOf(y));
        } else if ((y > 1800) && (y <= 1803)) {
            y -= 1800;
            return ("享和," + String.valueOf(y));
        } else if ((y > 1803) && (y <= 1817)) {
            y -= 1803;
            return ("文化," + String.valueOf(y));
        } else if ((y > 1817) && (y <= 1829)) {
            y -= 1817;
            return ("文政," + String.valueOf(y));
        } else if ((y > 1829) && (y <= 1843)) {
            y -= 1829;
            return ("天保," + String.valueOf(y));
        } else if ((y > 1843) && (y <= 1847)) {
            y -= 1843;
            return ("弘化," + String.valueOf(y));
        } else if ((y > 1847) && (y <= 1853)) {
            y -= 1847;
            return ("嘉永," + String.valueOf(y));
        } else if ((y > 1853) && (y <= 1859)) {
            y -= 1853;
            return ("安政," + String.valueOf(y));
        } else if ((y > 1859) && (y <= 1860)) {
            y -= 1859;
            return ("万延," + String.valueOf(y));
        } else if ((y > 1860) && (y <= 1863)) {
            y -= 1860;
            return ("文久," + String.valueOf(y));
        } else if ((y > 1863) && (y <= 1864)) {
            y -= 1863;
            return ("元治," + String.valueOf(y));
        } else if ((y > 1864) && (y <= 1867)) {
            // Last year-only branch: 1867 gives 慶應,3 for any month and day.
            y -= 1864;
            return ("慶應," + String.valueOf(y));
        } else if (( y > 1867) && (yyyymmdd <= 19120729)) {
            y  -= 1867;
            return ("明治," + String.valueOf(y));
        } else if ((yyyymmdd >= 19120730) && (yyyymmdd <= 19261224)) {
            y  -= 1911;
            return  ("大正," + String.valueOf(y));
        } else if ((yyyymmdd >= 19261225) && (yyyymmdd <= 19890107)) {
            y  -= 1925;
            return ("昭和," + String.valueOf(y));
        } else if ((yyyymmdd >= 19890108) && (yyyymmdd <=	20190430)) {
            y  -= 1988;
            return ("平成," +  String.valueOf(y));
        } else if((yyyymmdd >= 20190501) ){
            y  -= 2018;
            return ("令和," +  String.valueOf(y));
        } else {
            // With m and d in their normal ranges, this line is reached only when y is 70 or less,
            // because every larger year matches one of the ranges above. The caller gets an empty
            // string here, not null, and the string has no comma to split on.
            return ("");
        }
    }

}
