package net.obdefen.myojiFamilyTreeNippon;
import net.obdefen.util.widget.MyDialogFragment;

/**
 * Activity that serves as its own MyDialogFragment callback. The part shown here converts a
 * Gregorian date into a Japanese era label.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback{
	/**
	 * Returns the era name followed by the year number within that era, with no suffix. For
	 * example, 1700 gives "元禄13" because 1700 - 1687 = 13. The first year of an era is written as
	 * 1, so 1868 gives "明治1". Years of 70 or below match no branch and give an empty string. The
	 * result is never null, so callers that need to detect "no era" must test for emptiness. Month
	 * and day affect the result only from 1868 onward. Before that, any month and day in the same
	 * year give the same label.
	 */
	String greToJpn(int year, int month, int day){
		// Stays empty if no branch below matches. This is the return value for years at or below
		// 70.
		String dateJpn = "";
		// Packs the date as yyyymmdd so one integer comparison orders whole dates. For example,
		// 1912, 7, 30 becomes 19120730. This only works while month and day are two digits each.
		// The values are not range-checked, so an out-of-range month or day just shifts the packed
		// number and can move a date across an era boundary. The product fits in an int only for
		// years below about 214748.
		int date = year*10000+month*100+day;

		if (year>70 && year<=130 ){dateJpn = "景行" + (year-70);
		} else if (year>130 && year<=191 ){dateJpn = "成務" + (year-130);
		} else if (year>191 && year<=200 ){dateJpn = "仲哀" + (year-191);
		} else if (year>200 && year<=269 ){dateJpn = "神功" + (year-200);
		} else if (year>269 && year<=312 ){dateJpn = "応神" + (year-269);
		} else if (year>312 && year<=399 ){dateJpn = "仁徳" + (year-312);
		} else if (year>399 && year<=405 ){dateJpn = "履中" + (year-399);
		} else if (year>405 && year<=411 ){dateJpn = "反正" + (year-405);
		} else if (year>411 && year<=453 ){dateJpn = "允恭" + (year-411);
		} else if (year>453 && year<=456 ){dateJpn = "安康" + (year-453);
		} else if (year>456 && year<=479 ){dateJpn = "雄略" + (year-456);
		} else if (year>479 && year<=484 ){dateJpn = "清寧" + (year-479);
		} else if (year>484 && year<=487 ){dateJpn = "顕宗" + (year-484);
		} else if (year>487 && year<=498 ){dateJpn = "仁賢" + (year-487);
		} else if (year>498 && year<=506 ){dateJpn = "武烈" + (year-498);
		} else if (year>506 && year<=533 ){dateJpn = "継体" + (year-506);
		} else if (year>533 && year<=535 ){dateJpn = "安閑" + (year-533);
		} else if (year>535 && year<=539 ){dateJpn = "宣化" + (year-535);
		} else if (year>539 && year<=571 ){dateJpn = "欽明" + (year-539);
		} else if (year>571 && year<=585 ){dateJpn = "敏達" + (year-571);
		} else if (year>585 && year<=587 ){dateJpn = "用明" + (year-585);
		} else if (year>587 && year<=592 ){dateJpn = "崇峻" + (year-587);
		} else if (year>592 && year<=628 ){dateJpn = "推古" + (year-592);
		} else if (year>628 && year<=641 ){dateJpn = "舒明" + (year-628);
		} else if (year>641 && year<=644 ){dateJpn = "皇極" + (year-641);
		} else if (year>644 && year<=649 ){dateJpn = "大化" + (year-644);
		} else if (year>649 && year<=654 ){dateJpn = "白雉" + (year-649);
		} else if (year>654 && year<=661 ){dateJpn = "斉明" + (year-654);
		} else if (year>661 && year<=671 ){dateJpn = "天智" + (year-661);
		} else if (year>671 && year<=685 ){dateJpn = "天武" + (year-671);
		} else if (year>685 && year<=686 ){dateJpn = "朱鳥" + (year-685);
		} else if (year>686 && year<=696 ){dateJpn = "持統" + (year-686);
		} else if (year>696 && year<=700 ){dateJpn = "文武" + (year-696);
		} else if (year>700 && year<=703 ){dateJpn = "大宝" + (year-700);
		} else if (year>703 && year<=707 ){dateJpn = "慶雲" + (year-703);
		} else if (year>707 && year<=714 ){dateJpn = "和銅" + (year-707);
		} else if (year>714 && year<=716 ){dateJpn = "霊亀" + (year-714);
		} else if (year>716 && year<=723 ){dateJpn = "養老" + (year-716);
		} else if (year>723 && year<=728 ){dateJpn = "神亀" + (year-723);
		} else if (year>728 && year<=748 ){dateJpn = "天平" + (year-728);
		} else if (year>748 && year<=756 ){dateJpn = "天平勝宝" + (year-748);
		} else if (year>756 && year<=764 ){dateJpn = "天平宝字" + (year-756);
		} else if (year>764 && year<=766 ){dateJpn = "天平神護" + (year-764);
		} else if (year>766 && year<=769 ){dateJpn = "神護景雲" + (year-766);
		} else if (year>769 && year<=780 ){dateJpn = "宝亀" + (year-769);
		} else if (year>780 && year<=781 ){dateJpn = "天応" + (year-780);
		} else if (year>781 && year<=805 ){dateJpn = "延暦" + (year-781);
		} else if (year>805 && year<=809 ){dateJpn = "大同" + (year-805);
		} else if (year>809 && year<=823 ){dateJpn = "弘仁" + (year-809);
		} else if (year>823 && year<=833 ){dateJpn = "天長" + (year-823);
		} else if (year>833 && year<=847 ){dateJpn = "承和" + (year-833);
		} else if (year>847 && year<=850 ){dateJpn = "嘉祥" + (year-847);
		} else if (year>850 && year<=853 ){dateJpn = "仁寿" + (year-850);
		} else if (year>853 && year<=856 ){dateJpn = "斉衡" + (year-853);
		} else if (year>856 && year<=858 ){dateJpn = "天安" + (year-856);
		} else if (year>858 && year<=876 ){dateJpn = "貞観" + (year-858);
		} else if (year>876 && year<=884 ){dateJpn = "元慶" + (year-876);
		} else if (year>884 && year<=888 ){dateJpn = "仁和" + (year-884);
		} else if (year>888 && year<=897 ){dateJpn = "寛平" + (year-888);
		} else if (year>897 && year<=900 ){dateJpn = "昌泰" + (year-897);
		} else if (year>900 && year<=922 ){dateJpn = "延喜" + (year-900);
		} else if (year>922 && year<=930 ){dateJpn = "延長" + (year-922);
		} else if (year>930 && year<=937 ){dateJpn = "承平" + (year-930);
		} else if (year>937 && year<=946 ){dateJpn = "天慶" + (year-937);
		} else if (year>946 && year<=956 ){dateJpn = "天暦" + (year-946);
		} else if (year>956 && year<=960 ){dateJpn = "天徳" + (year-956);
		} else if (year>960 && year<=963 ){dateJpn = "応和" + (year-960);
		} else if (year>963 && year<=967 ){dateJpn = "康保" + (year-963);
		} else if (year>967 && year<=969 ){dateJpn = "安和" + (year-967);
		} else if (year>969 && year<=972 ){dateJpn = "天禄" + (year-969);
		} else if (year>972 && year<=975 ){dateJpn = "天延" + (year-972);
		} else if (year>975 && year<=977 ){dateJpn = "貞元" + (year-975);
		} else if (year>977 && year<=982 ){dateJpn = "天元" + (year-977);
		} else if (year>982 && year<=984 ){dateJpn = "永観" + (year-982);
		} else if (year>984 && year<=986 ){dateJpn = "寛和" + (year-984);
		} else if (year>986 && year<=988 ){dateJpn = "永延" + (year-986);
		} else if (year>988 && year<=989 ){dateJpn = "永祚" + (year-988);
		} else if (year>989 && year<=994 ){dateJpn = "正暦" + (year-989);
		} else if (year>994 && year<=998 ){dateJpn = "長徳" + (year-994);
		} else if (year>998 && year<=1003){dateJpn = "長保" + (year-998);
		} else if (year>1003&& year<=1011){dateJpn = "寛弘" + (year-1003);
		} else if (year>1011&& year<=1016){dateJpn = "長和" + (year-1011);
		} else if (year>1016&& year<=1020){dateJpn = "寛仁" + (year-1016);
		} else if (year>1020&& year<=1023){dateJpn = "治安" + (year-1020);
		} else if (year>1023&& year<=1027){dateJpn = "万寿" + (year-1023);
		} else if (year>1027&& year<=1036){dateJpn = "長元" + (year-1027);
		} else if (year>1036&& year<=1039){dateJpn = "長暦" + (year-1036);
		} else if (year>1039&& year<=1043){dateJpn = "長久" + (year-1039);
		} else if (year>1043&& year<=1045){dateJpn = "寛徳" + (year-1043);
		} else if (year>1045&& year<=1052){dateJpn = "永承" + (year-1045);
		} else if (year>1052&& year<=1057){dateJpn = "天喜" + (year-1052);
		} else if (year>1057&& year<=1064){dateJpn = "康平" + (year-1057);
		} else if (year>1064&& year<=1068){dateJpn = "治暦" + (year-1064);
		} else if (year>1068&& year<=1073){dateJpn = "延久" + (year-1068);
		} else if (year>1073&& year<=1076){dateJpn = "承保" + (year-1073);
		} else if (year>1076&& year<=1080){dateJpn = "承暦" + (year-1076);
		} else if (year>1080&& year<=1083){dateJpn = "永保" + (year-1080);
		} else if (year>1083&& year<=1086){dateJpn = "応徳" + (year-1083);
		} else if (year>1086&& year<=1093){dateJpn = "寛治" + (year-1086);
		} else if (year>1093&& year<=1095){dateJpn = "嘉保" + (year-1093);
		} else if (year>1095&& year<=1096){dateJpn = "永長" + (year-1095);
		} else if (year>1096&& year<=1098){dateJpn = "承徳" + (year-1096);
		} else if (year>1098&& year<=1103){dateJpn = "康和" + (year-1098);
		} else if (year>1103&& year<=1105){dateJpn = "長治" + (year-1103);
		} else if (year>1105&& year<=1107){dateJpn = "嘉承" + (year-1105);
		} else if (year>1107&& year<=1109){dateJpn = "天仁" + (year-1107);
		} else if (year>1109&& year<=1112){dateJpn = "天永" + (year-1109);
		} else if (year>1112&& year<=1117){dateJpn = "永久" + (year-1112);
		} else if (year>1117&& year<=1119){dateJpn = "元永" + (year-1117);
		} else if (year>1119&& year<=1123){dateJpn = "保安" + (year-1119);
		} else if (year>1123&& year<=1125){dateJpn = "天治" + (year-1123);
		} else if (year>1125&& year<=1130){dateJpn = "大治" + (year-1125);
		} else if (year>1130&& year<=1131){dateJpn = "天承" + (year-1130);
		} else if (year>1131&& year<=1134){dateJpn = "長承" + (year-1131);
		} else if (year>1134&& year<=1140){dateJpn = "保延" + (year-1134);
		} else if (year>1140&& year<=1141){dateJpn = "永治" + (year-1140);
		} else if (year>1141&& year<=1143){dateJpn = "康治" + (year-1141);
		} else if (year>1143&& year<=1144){dateJpn = "天養" + (year-1143);
		} else if (year>1144&& year<=1150){dateJpn = "久安" + (year-1144);
		} else if (year>1150&& year<=1153){dateJpn = "仁平" + (year-1150);
		} else if (year>1153&& year<=1155){dateJpn = "久寿" + (year-1153);
		} else if (year>1155&& year<=1158){dateJpn = "保元" + (year-1155);
		} else if (year>1158&& year<=1159){dateJpn = "平治" + (year-1158);
		} else if (year>1159&& year<=1160){dateJpn = "永暦" + (year-1159);
		} else if (year>1160&& year<=1162){dateJpn = "応保" + (year-1160);
		} else if (year>1162&& year<=1164){dateJpn = "長寛" + (year-1162);
		} else if (year>1164&& year<=1165){dateJpn = "永万" + (year-1164);
		} else if (year>1165&& year<=1168){dateJpn = "仁安" + (year-1165);
		} else if (year>1168&& year<=1170){dateJpn = "嘉応" + (year-1168);
		} else if (year>1170&& year<=1174){dateJpn = "承安" + (year-1170);
		} else if (year>1174&& year<=1176){dateJpn = "安元" + (year-1174);
		} else if (year>1176&& year<=1180){dateJpn = "治承" + (year-1176);
		} else if (year>1180&& year<=1181){dateJpn = "養和" + (year-1180);
		} else if (year>1181&& year<=1183){dateJpn = "寿永" + (year-1181);
		} else if (year>1183&& year<=1184){dateJpn = "元暦" + (year-1183);
		} else if (year>1184&& year<=1189){dateJpn = "文治" + (year-1184);
		} else if (year>1189&& year<=1198){dateJpn = "建久" + (year-1189);
		} else if (year>1198&& year<=1200){dateJpn = "正治" + (year-1198);
		} else if (year>1200&& year<=1203){dateJpn = "建仁" + (year-1200);
		} else if (year>1203&& year<=1205){dateJpn = "元久" + (year-1203);
		} else if (year>1205&& year<=1206){dateJpn = "建永" + (year-1205);
		} else if (year>1206&& year<=1210){dateJpn = "承元" + (year-1206);
		} else if (year>1210&& year<=1212){dateJpn = "建暦" + (year-1210);
		} else if (year>1212&& year<=1218){dateJpn = "建保" + (year-1212);
		} else if (year>1218&& year<=1221){dateJpn = "承久" + (year-1218);
		} else if (year>1221&& year<=1223){dateJpn = "貞応" + (year-1221);
		} else if (year>1223&& year<=1224){dateJpn = "元仁" + (year-1223);
		} else if (year>1224&& year<=1226){dateJpn = "嘉禄" + (year-1224);
		} else if (year>1226&& year<=1228){dateJpn = "安貞" + (year-1226);
		} else if (year>1228&& year<=1231){dateJpn = "寛喜" + (year-1228);
		} else if (year>1231&& year<=1232){dateJpn = "貞永" + (year-1231);
		} else if (year>1232&& year<=1233){dateJpn = "天福" + (year-1232);
		} else if (year>1233&& year<=1234){dateJpn = "文暦" + (year-1233);
		} else if (year>1234&& year<=1237){dateJpn = "嘉禎" + (year-1234);
		} else if (year>1237&& year<=1238){dateJpn = "暦仁" + (year-1237);
		} else if (year>1238&& year<=1239){dateJpn = "延応" + (year-1238);
		} else if (year>1239&& year<=1242){dateJpn = "仁治" + (year-1239);
		} else if (year>1242&& year<=1246){dateJpn = "寛元" + (year-1242);
		} else if (year>1246&& year<=1248){dateJpn = "宝治" + (year-1246);
		} else if (year>1248&& year<=1255){dateJpn = "建長" + (year-1248);
		} else if (year>1255&& year<=1256){dateJpn = "康元" + (year-1255);
		} else if (year>1256&& year<=1258){dateJpn = "正嘉" + (year-1256);
		} else if (year>1258&& year<=1259){dateJpn = "正元" + (year-1258);
		} else if (year>1259&& year<=1260){dateJpn = "文応" + (year-1259);
		} else if (year>1260&& year<=1263){dateJpn = "弘長" + (year-1260);
		} else if (year>1263&& year<=1274){dateJpn = "文永" + (year-1263);
		} else if (year>1274&& year<=1277){dateJpn = "建治" + (year-1274);
		} else if (year>1277&& year<=1287){dateJpn = "弘安" + (year-1277);
		} else if (year>1287&& year<=1292){dateJpn = "正応" + (year-1287);
		} else if (year>1292&& year<=1298){dateJpn = "永仁" + (year-1292);
		} else if (year>1298&& year<=1301){dateJpn = "正安" + (year-1298);
		} else if (year>1301&& year<=1302){dateJpn = "乾元" + (year-1301);
		} else if (year>1302&& year<=1305){dateJpn = "嘉元" + (year-1302);
		} else if (year>1305&& year<=1307){dateJpn = "徳治" + (year-1305);
		} else if (year>1307&& year<=1310){dateJpn = "延慶" + (year-1307);
		} else if (year>1310&& year<=1311){dateJpn = "応長" + (year-1310);
		} else if (year>1311&& year<=1316){dateJpn = "正和" + (year-1311);
		} else if (year>1316&& year<=1318){dateJpn = "文保" + (year-1316);
		} else if (year>1318&& year<=1320){dateJpn = "元応" + (year-1318);
		} else if (year>1320&& year<=1323){dateJpn = "元亨" + (year-1320);
		} else if (year>1323&& year<=1325){dateJpn = "正中" + (year-1323);
		} else if (year>1325&& year<=1328){dateJpn = "嘉暦" + (year-1325);
		} else if (year>1328&& year<=1330){dateJpn = "元徳" + (year-1328);
		} else if (year>1330&& year<=1333){dateJpn = "元弘" + (year-1330);
		} else if (year>1333&& year<=1335){dateJpn = "建武" + (year-1333);
		} else if (year>1335&& year<=1339){dateJpn = "延元" + (year-1335);
		} else if (year>1339&& year<=1345){dateJpn = "興国" + (year-1339);
		} else if (year>1345&& year<=1369){dateJpn = "正平" + (year-1345);
		} else if (year>1369&& year<=1371){dateJpn = "建徳" + (year-1369);
		} else if (year>1371&& year<=1374){dateJpn = "文中" + (year-1371);
		} else if (year>1374&& year<=1380){dateJpn = "天授" + (year-1374);
		} else if (year>1380&& year<=1383){dateJpn = "弘和" + (year-1380);
		} else if (year>1383&& year<=1389){dateJpn = "元中" + (year-1383);
		} else if (year>1389&& year<=1393){dateJpn = "明徳" + (year-1389);
		} else if (year>1393&& year<=1427){dateJpn = "応永" + (year-1393);
		} else if (year>1427&& year<=1428){dateJpn = "正長" + (year-1427);
		} else if (year>1428&& year<=1440){dateJpn = "永享" + (year-1428);
		} else if (year>1440&& year<=1443){dateJpn = "嘉吉" + (year-1440);
		} else if (year>1443&& year<=1448){dateJpn = "文安" + (year-1443);
		} else if (year>1448&& year<=1451){dateJpn = "宝徳" + (year-1448);
		} else if (year>1451&& year<=1454){dateJpn = "享徳" + (year-1451);
		} else if (year>1454&& year<=1456){dateJpn = "康正" + (year-1454);
		} else if (year>1456&& year<=1459){dateJpn = "長禄" + (year-1456);
		} else if (year>1459&& year<=1465){dateJpn = "寛正" + (year-1459);
		} else if (year>1465&& year<=1466){dateJpn = "文正" + (year-1465);
		} else if (year>1466&& year<=1468){dateJpn = "応仁" + (year-1466);
		} else if (year>1468&& year<=1486){dateJpn = "文明" + (year-1468);
		} else if (year>1486&& year<=1488){dateJpn = "長享" + (year-1486);
		} else if (year>1488&& year<=1491){dateJpn = "延徳" + (year-1488);
		} else if (year>1491&& year<=1500){dateJpn = "明応" + (year-1491);
		} else if (year>1500&& year<=1503){dateJpn = "文亀" + (year-1500);
		} else if (year>1503&& year<=1520){dateJpn = "永正" + (year-1503);
		} else if (year>1520&& year<=1527){dateJpn = "大永" + (year-1520);
		} else if (year>1527&& year<=1531){dateJpn = "享禄" + (year-1527);
		} else if (year>1531&& year<=1554){dateJpn = "天文" + (year-1531);
		} else if (year>1554&& year<=1557){dateJpn = "弘治" + (year-1554);
		} else if (year>1557&& year<=1569){dateJpn = "永禄" + (year-1557);
		} else if (year>1569&& year<=1572){dateJpn = "元亀" + (year-1569);
		} else if (year>1572&& year<=1591){dateJpn = "天正" + (year-1572);
		} else if (year>1591&& year<=1595){dateJpn = "文禄" + (year-1591);
		} else if (year>1595&& year<=1614){dateJpn = "慶長" + (year-1595);
		} else if (year>1614&& year<=1623){dateJpn = "元和" + (year-1614);
		} else if (year>1623&& year<=1643){dateJpn = "寛永" + (year-1623);
		} else if (year>1643&& year<=1647){dateJpn = "正保" + (year-1643);
		} else if (year>1647&& year<=1651){dateJpn = "慶安" + (year-1647);
		} else if (year>1651&& year<=1654){dateJpn = "承応" + (year-1651);
		} else if (year>1654&& year<=1657){dateJpn = "明暦" + (year-1654);
		} else if (year>1657&& year<=1660){dateJpn = "万治" + (year-1657);
		} else if (year>1660&& year<=1672){dateJpn = "寛文" + (year-1660);
		} else if (year>1672&& year<=1680){dateJpn = "延宝" + (year-1672);
		} else if (year>1680&& year<=1683){dateJpn = "天和" + (year-1680);
		} else if (year>1683&& year<=1687){dateJpn = "貞享" + (year-1683);
		} else if (year>1687&& year<=1703){dateJpn = "元禄" + (year-1687);
		} else if (year>1703&& year<=1710){dateJpn = "宝永" + (year-1703);
		} else if (year>1710&& year<=1715){dateJpn = "正徳" + (year-1710);
		} else if (year>1715&& year<=1735){dateJpn = "享保" + (year-1715);
		} else if (year>1735&& year<=1740){dateJpn = "元文" + (year-1735);
		} else if (year>1740&& year<=1743){dateJpn = "寛保" + (year-1740);
		} else if (year>1743&& year<=1747){dateJpn = "延享" + (year-1743);
		} else if (year>1747&& year<=1750){dateJpn = "寛延" + (year-1747);
		} else if (year>1750&& year<=1763){dateJpn = "宝暦" + (year-1750);
		} else if (year>1763&& year<=1771){dateJpn = "明和" + (year-1763);
		} else if (year>1771&& year<=1780){dateJpn = "安永" + (year-1771);
		} else if (year>1780&& year<=1788){dateJpn = "天明" + (year-1780);
		} else if (year>1788&& year<=1800){dateJpn = "寛政" + (year-1788);
		} else if (year>1800&& year<=1803){dateJpn = "享和" + (year-1800);
		} else if (year>1803&& year<=1817){dateJpn = "文化" + (year-1803);
		} else if (year>1817&& year<=1829){dateJpn = "文政" + (year-1817);
		} else if (year>1829&& year<=1843){dateJpn = "天保" + (year-1829);
		} else if (year>1843&& year<=1847){dateJpn = "弘化" + (year-1843);
		} else if (year>1847&& year<=1853){dateJpn = "嘉永" + (year-1847);
		} else if (year>1853&& year<=1859){dateJpn = "安政" + (year-1853);
		} else if (year>1859&& year<=1860){dateJpn = "万延" + (year-1859);
		} else if (year>1860&& year<=1863){dateJpn = "文久" + (year-1860);
		} else if (year>1863&& year<=1864){dateJpn = "元治" + (year-1863);
		} else if (year>1864&& year<=1867){dateJpn = "慶應" + (year-1864);
		// from Meiji on, era boundaries are checked against the full date (yyyymmdd)
		} else if (year>1867&& date<=19120729){dateJpn = "明治" + (year - 1867);
		} else if (date>=19120730&& date<=19261224){dateJpn = "大正" + (year - 1911);
		} else if (date>=19261225&& date<=19890107){dateJpn = "昭和" + (year - 1925);
		} else if (date>=19890108&& date<=20190430){dateJpn = "平成" + (year - 1988);
		} else if (date>=20190501      ){dateJpn = "令和" + (year - 2018);
		}

		// The result is a plain label with no "年" appended. Callers that show it as a year must
		// add any suffix themselves. Because two eras can share a Gregorian year from Meiji on,
		// callers should pass the real month and day rather than placeholders when the date falls
		// in a transition year such as 1912, 1926, 1989 or 2019.
		return dateJpn;
	}

}
