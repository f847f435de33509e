/*
 * Shows the app's "about" screen: the layout's WebView loads a bundled HTML page, and two buttons
 * each build a long Japanese text in code and show it in a MyDialogFragment. While attached, the
 * fragment replaces the host activity's action bar title with its own. It saves the previous title
 * in onActivityCreated and puts it back in onDetach. It also replaces the host's options menu with
 * its own, and its preferences item swaps the container over to a PreferenceFragment on the back
 * stack. onStart reports the screen to Firebase Analytics under the class's simple name.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.obdefen.util.widget.MyDialogFragment;

/**
 * Implementing MyDialogFragment.Callback lets both click listeners pass AboutFragment.this to
 * MyDialogFragment.Builder, which needs an object of that type.
 */
public class AboutFragment extends Fragment implements MyDialogFragment.Callback {

	private OnFragmentInteractionListener mListener;// このフラグメントをホストしているアクティビティレファレンス
	String name = "";// このフラグメントにポストされた名前
	/**
	 * An empty string means no title has been saved yet. onActivityCreated fills it only once and
	 * onDetach writes it back, so it must hold the host's earlier title and never this screen's
	 * own title.
	 */
	String actionBarTitle = "";// 表示時のアクションバータイトルを保持

	/**
	 * コンストラクタ
	 */
	public AboutFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked, so the host's menu would stay and the preferences item would never appear.
		setHasOptionsMenu(true);// メニューを設定する
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; attaching it here as well would add it twice.
		View v = inflater.inflate(R.layout.about, container, false);
		WebView webView=(WebView)v.findViewById(R.id.aboutWebView);
		webView.loadUrl("file:///android_asset/html/about.html");
		
		// プライバシーポリシー
		v.findViewById(R.id.privacyButton).setOnClickListener(privacyListener);

		// 利用規約
		v.findViewById(R.id.termsButton).setOnClickListener(termsListener);
		// Both buttons get the listener fields below; those fields are set during construction, so
		// they are already non-null by the time this view is built.
		return v;
	}

	// アタッチ解除時
	@Override
	public void onDetach() {
		super.onDetach();
		// Unlike onActivityCreated, the title restore on the next line has no try/catch, so any
		// exception from the cast or the action bar lookup propagates out of onDetach.
		mListener = null;
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(this.actionBarTitle);//アクションバータイトル更新
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics failures are printed and swallowed so they cannot stop the screen from
		// starting; the simple name "AboutFragment" is passed as both the screen name and the
		// screen class.
		try {
			// 画面分析
			FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// アクションバータイトル設定
		try {
			// The cast requires the host to be an AppCompatActivity. A ClassCastException, or a
			// NullPointerException when there is no support action bar, is caught below, and the
			// title is then left unchanged.
			ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			// 表示前のアクションバータイトルを保持(ビュー再作成時は最初に保持したタイトルのまま)
			if (this.actionBarTitle.length() == 0) {
				// The capture runs only when the field is empty. For example, on first display it
				// stores the host's title. After a back press from the PreferenceFragment
				// recreates this view, the field is already set, so "アプリについて" is not captured in
				// its place. If getTitle() returns null, toString() throws, the catch below
				// handles it, and the new title is not applied.
				this.actionBarTitle = actionBar.getTitle().toString();
			}
			// アクションバーにこのフラグメント用のタイトルを設定
			actionBar.setTitle("アプリについて");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The items are cleared first so that only the items inflated from R.menu.menu remain; the
	 * superclass call comes after the custom menu is in place.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// 親のメニュー項目をすべて削除
		menu.clear();
		// このフラグメント用のメニュー設定
		inflater.inflate(R.menu.menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu_preferences is handled. Any other id goes to the superclass implementation,
		// which returns false, so the selection is reported as not handled by this fragment.
		switch (item.getItemId()) {
			case R.id.menu_preferences:
			{
				// 設定
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				PreferenceFragment fragment = new PreferenceFragment();
				// The new fragment replaces whatever is in R.id.container and is tagged with its
				// simple class name, so findFragmentByTag can look it up later.
				transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
				// Because the transaction is added to the back stack, Back pops the preferences
				// screen and brings this fragment back; its view and onActivityCreated then run
				// again, which is why the saved title must not be overwritten.
				transaction.addToBackStack(null);
				// commit() schedules the transaction rather than running it immediately, and true
				// is returned so the selection counts as consumed.
				transaction.commit();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both dialogs are built with requestCode 100, and this body takes no action for any
	 * requestCode or button value.
	 */
	@Override
	public void onMyDialogSucceeded(int requestCode, int which, Bundle extras) {
		// ※マイダイアログのインターフェース作成
	}

	/**
	 * As with success, cancelling either dialog produces no action here.
	 */
	@Override
	public void onMyDialogCancelled(int requestCode, Bundle extras) {
		// ※マイダイアログのインターフェース作成
	}

	// フラグメントインタラクションリスナ
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	/**
	 * プライバシーリスナ
	 */
	View.OnClickListener privacyListener = new View.OnClickListener()
	{
		// The clicked view is ignored. Each click rebuilds the text from scratch and opens a new
		// dialog with a fixed title, requestCode 100 and a close button.
		@Override
		public void onClick(View v) {
			// Every paragraph ends with "\n", and a bare "\n" between sections adds a blank line,
			// so the dialog message keeps the headed sections apart.
			StringBuilder sb=new StringBuilder();
			sb.append("【基本理念】").append("\n");
			sb.append("サンプル社（以下「当社」といいます）は、システム・アプリ開発や名字、名前、家系図、寺社サービス事業における最先を担う事業活動を推進するにあたり、顧客情報をはじめとする個人情報を適正に管理保護することが、「２５０年企業となり、愛と平和で公明正大に地球上の多くの人間を豊かにする」というビジョン達成や経営理念である「人間を豊かにする」「正義（正法則）を貫く」「三つの喜び（買う喜び・売る喜び・つくる喜び）」の貫徹、業界の発展、また社会的信用の維持向上において極めて重要であると理解しております。").append("\n");
			sb.append("そのため、この理念のもと、個人情報保護の重要性を十分認識し、顧客満足・社内管理システム向上のために、以下に個人情報保護方針を定め、これを実行し、個人情報保護マネジメントシステムを推進して参ります。").append("\n");
			sb.append("\n");
			sb.append("【個人情報の利用目的】").append("\n");
			sb.append("当社は、個人情報を利用目的達成に必要な範囲内に限り利用いたします。利用目的を超えて個人情報を利用する際は、あらかじめご本人の同意を得るなど適切に実施いたします。").append("\n");
			sb.append("\n");
			sb.append("【個人情報の取り扱いに関する法令、指針およびその他の規範の遵守】").append("\n");
			sb.append("当社は、個人情報の取り扱いに関する法令、国が定める指針およびその他の規範を遵守いたします。").append("\n");
			sb.append("\n");
			sb.append("【個人情報保護マネジメントシステムの継続的改善】").append("\n");
			sb.append("当社は､個人情報の漏洩､紛失､毀損および改竄の防止､その他の個人情報の安全管理が計られるよう､適切な情報セキュリティ対策ならびに従業員に対する必要かつ適切な監督を行います。").append("\n");
			sb.append("\n");
			sb.append("【個人情報の苦情および相談対応】").append("\n");
			sb.append("当社は、個人情報の取り扱いに関するご本人または代理人からの苦情、相談を受けつけ、適切かつ迅速に対応いたします。").append("\n");
			sb.append("\n");
			sb.append("【継続的改善】").append("\n");
			sb.append("当社は、個人情報保護体制を適切に維持する為、コンプライアンス・プログラムを定期的に見直し、その改善に努めます。").append("\n");
			sb.append("\n");
			sb.append("【個人情報の取得】").append("\n");
			sb.append("当社は、個人情報の利用目的などを明確にし、通知または公表いたします。また書面により、ご本人から直接個人情報を取得する場合は、ご本人の同意を得た上で取得いたします。不正の手段により取得することはございません。").append("\n");
			sb.append("\n");
			sb.append("【個人情報の第三者への提供】").append("\n");
			sb.append("当社が保有するお客様の個人情報の全部または一部を､利用目的遂行のために外部に委託する場合は､委託先の選定に配慮するとともに､個人情報保護に関する契約を締結した上行います｡当社は､予めお客様の同意を得ずに､個人情報を第三者に提供いたしません｡ただし､法令に定める場合､国の機関もしくは公共団体またはその委託を受けた者からの協力の要請があった場合はその限りではございません。").append("\n");
			sb.append("\n");
			sb.append("【個人情報保護に関する社内教育の徹底】").append("\n");
			sb.append("当社は、全ての従業者に対する教育と率先垂範を行い、本方針の周知徹底ならびに個人情報保護意識の向上を図ります。").append("\n");
			sb.append("\n");
			sb.append("【お問い合わせ窓口】").append("\n");
			sb.append("個人情報保護管理者").append("\n");
			sb.append("事業開発グループ　グループマネージャー").append("\n");
			sb.append("電話番号 000-000-0000").append("\n");
			sb.append("\n");
			sb.append("2007年1月4日制定・施行").append("\n");
			sb.append("2017年8月9日最終改訂").append("\n");
			sb.append("サンプル社").append("\n");
			// After the last line is appended, the whole builder is turned into one String and
			// passed as the dialog message; the text is not stored between clicks.
			sb.append("代表取締役　鈴木 一郎 ").append("\n");

			// マイダイアログ
			new MyDialogFragment.Builder(AboutFragment.this)
					.title("個人情報保護に関する方針")
					.message(sb.toString())
					.requestCode(100)
					.showClose(true)
					.show();
		}
	};

	/**
	 * 利用規約リスナ
	 */
	View.OnClickListener termsListener = new View.OnClickListener()
	{
		// Works like the privacy listener: the view argument is ignored, the text is rebuilt on
		// each click, and a dialog opens with requestCode 100, a close button and this fragment
		// given to the Builder.
		@Override
		public void onClick(View v) {
			// Unlike the privacy text, numbered clauses follow each other with no blank lines
			// between them; each append ends with a single "\n".
			StringBuilder sb=new StringBuilder();
			sb.append("名字由来net・家系図とは、見本運営チーム(以下「当会」という)が運営するサイト及びアプリです。ユーザー「利用規約（以下「本規約」という）」を以下の通り定めます。").append("\n");
			sb.append("名字由来netは本規約に基づき運営され、名字由来netの各サービスの利用を希望し、かつ本規約に同意した方（以下「ユーザー」という）に対して各サービスを提供します。また、ユーザーは各サービスを利用したことにより、本規約の内容を承諾したものとみなします。").append("\n");
			sb.append("1.本則の適用範囲および変更").append("\n");
			sb.append("(1)本則は、全ての名字由来netの利用に関し適用されるものとします。").append("\n");
			sb.append("(2)当会が必要と判断した場合には、ユーザーに通知することなくいつでも本規約の内容を改定することができるものとします。変更後の本規約の内容は本ページ上にアップロードされた時点より有効となります。ご利用の際には本ページに掲載されております最新の利用規約を参照してください。").append("\n");
			sb.append("2.個人情報の考え方").append("\n");
			sb.append("個人情報保護法に基づき、以下の通り個人情報保護ポリシーを制定いたします。").append("\n");
			sb.append("(1)個人情報に関する法令及びその他の規範を遵守いたします。").append("\n");
			sb.append("(2)収集した個人情報は、本サービス(名字由来net)の各アプリ・各サイトで利用いたします。").append("\n");
			sb.append("(3)法令に定める場合を除き、個人情報を、本人の同意を得ることなく、第三者に提供いたしません。").append("\n");
			sb.append("3.IDならびにパスワードの管理").append("\n");
			sb.append("(1)ユーザーは、IDならびにパスワードの管理責任を負うものとします。").append("\n");
			sb.append("(2)ユーザーによるIDならびにパスワードの管理不十分、使用上の過誤、第三者の使用等による損害はユーザーが負担するものとし、当会は一切責任を負わないものとします。").append("\n");
			sb.append("(3)ユーザーは、IDならびにパスワードが第三者に使用されていることが判明した場合、直ちに当会にその旨連絡するとともに、当会からの指示がある場合にはこれに従うものとします。").append("\n");
			sb.append("(4)ユーザーが、IDならびにパスワードを当会に無断で第三者に提供し、これを第三者が利用した場合、ユーザーに通知することなくアカウントを削除し、サービスの利用を禁止します。").append("\n");
			sb.append("4.登録の削除").append("\n");
			sb.append("当会は、ユーザーが以下のいずれかに該当すると判断した場合、ユーザーに通知することなくアカウントを削除し、サービスの利用を禁止することができるものとします。").append("\n");
			sb.append("(1) 過去に本規約違反などによりユーザー登録の抹消処分を受けていることが判明した場合。").append("\n");
			sb.append("(2) ユーザーが本規約に違反したと当会が判断した場合。").append("\n");
			sb.append("5.設備等の準備").append("\n");
			sb.append("(1)ユーザーは、携帯電話、通信機器、その他これらに付随して必要となる全ての機器の準備、設置、接続および設定、回線、利用契約の締結ならびに携帯電話サービス、インターネット接続サービスへの加入、その他ユーザー自身の利用する名字由来netのサービスを利用するために必要な準備を、ユーザー自身の費用と責任において行うものとします").append("\n");
			sb.append("6.禁止事項").append("\n");
			sb.append("ユーザーは名字由来netの利用にあたって以下の行為を行ってはならないものとします。").append("\n");
			sb.append("(1)サービスまたはサービスに接続しているサーバーもしくはネットワークを妨害したり、混乱させたりすること、あるいはサービスに接続しているネットワークの使用条件、操作手順、諸規約、規定に従わないこと。").append("\n");
			sb.append("(2)法令、裁判所の判決、決定もしくは命令、または法令上拘束力のある行政措置に違反すること。").append("\n");
			sb.append("(3)公の秩序または善良の風俗を害するおそれのあること(過度に暴力的な表現、露骨な性的表現、その他反社会的な内容を含み他人に不快感を与える表現を投稿、掲載、公開、送信する行為などを含みます。)。").append("\n");
			sb.append("(4)当会または第三者になりすますこと、または意図的に虚偽の情報を流布させること。").append("\n");
			sb.append("(5)当会の事前の同意を得ずに営利を目的として本サービスを利用すること、異性との出会い、交際等を希望することが主な目的と認められること、その他本サービスが予定している利用目的と異なる目的で本サービスを利用すること。").append("\n");
			sb.append("(6)反社会的勢力に対する利益供与その他協力すること。").append("\n");
			sb.append("(7)宗教活動または宗教団体へ勧誘すること。").append("\n");
			sb.append("(8)当会および利用者に無断で、利用者の個人情報、登録情報、利用履歴情報などを収集、開示または提供すること。").append("\n");
			sb.append("(9)当会による本サービスの運営または他の利用者による本サービスの利用を妨害し、これらに支障を与えること。").append("\n");
			sb.append("(10)サイト内に蓄積された情報を不正に書き換え、又は消去すること。").append("\n");
			sb.append("(11)上記(1)から(9)のいずれかに該当する行為を援助または助長すること。").append("\n");
			sb.append("(12)その他、当会が不適当と判断したこと。").append("\n");
			sb.append("7.サービスの利用").append("\n");
			sb.append("(1)ユーザーが名字由来netを利用する際は、その利用に関する一切の責任とリスク（不利益を被るなど）をユーザー自身が負担することを承知したうえで行うことに同意するものとします。").append("\n");
			sb.append("(2)当会は、必要に応じてユーザーのサービスの利用に関する諸規定を作成し、利用の制約をする権利を保有しています。").append("\n");
			sb.append("(3)当会は、ユーザーの通信内容やサービス上のコンテンツを削除すること、または保存しなかったことについて一切責任を負いません。").append("\n");
			sb.append("8.サービスの変更等").append("\n");
			sb.append("当会は、ユーザーに予告無くサービス内容を変更する場合があります。").append("\n");
			sb.append("変更した場合にも、ユーザーに対しては一切責任を負わないものとします。").append("\n");
			sb.append("9.当会の責任の免除").append("\n");
			sb.append("(1)当会は、本サービスに起因して利用者に生じたあらゆる損害について一切の責任を負いません。ただし、本サービスに関する当会と利用者との間の契約(本規約を含みます。)が消費者契約法に定める消費者契約となる場合、本項の免責規定は適用されません。").append("\n");
			sb.append("(2)前項ただし書に定める場合であっても、当会は、当会の過失(重過失を除きます。以下、本項において同じ。)による債務不履行または不法行為により利用者に生じた損害のうち特別な事情から生じた損害(当会または利用者が損害発生につき予見し、または予見し得た場合を含みます。)について一切の責任を負いません。また、当会の過失による債務不履行または不法行為により利用者に生じた損害の賠償は利用者から当該損害が発生した月に受領した利用料の額を上限とします。").append("\n");
			sb.append("10.補償").append("\n");
			sb.append("(1)以下に起因または関連して生じたすべてのクレームや請求については、ユーザーの費用と責任で解決するものとします。").append("\n");
			sb.append("1)ユーザーの本規約違反").append("\n");
			sb.append("2)ユーザーがサービス中に送信および発信したコンテンツ").append("\n");
			sb.append("3)ユーザーによるサービスの利用、またはこれに関連した一切の行動").append("\n");
			sb.append("4)ユーザーによる第三者の権利侵害").append("\n");
			sb.append("(2)(1)のクレームや請求への対応に関連して当会に費用が発生した場合または賠償金等の支払いを行った場合については、ユーザーは当該費用および賠償金等(当会が支払った弁護士費用を含む)を負担するものとします。").append("\n");
			sb.append("(3)ユーザーが他人の名誉を毀損した場合、プライバシー権を侵害した場合、許諾なく第三者の個人情報を開示した場合、著作権法（昭和45年法律第48号）に違反する行為を行った場合その他他人の権利を侵害した場合には、当該ユーザーは自身の責任と費用において解決しなければならず、当会は一切の責任を負いません。").append("\n");
			sb.append("11.リンクの扱いについて").append("\n");
			sb.append("第三者が、サービス上から他のウェブサイトやリソースへのリンクを提供することがありますが、当会はこれらの外部リソースの有用性に対して一切責任を負いません。").append("\n");
			sb.append("ユーザーは、当該サイトやリソースの利用について、ユーザー自身の責任において行うものとします。").append("\n");
			sb.append("12.財産権").append("\n");
			sb.append("(1)ユーザーが送信および発信したものを含め、サービスのすべてのページに関する財産権は当会が所有しています。").append("\n");
			sb.append("(2)サービスに関連して使用されるすべてのソフトウェアは、知的財産権に関する法令等により保護されている財産権および営業秘密を包含しています。").append("\n");
			sb.append("(3)サービス内のコンテンツは、著作権法、商標法、意匠法等により保護されています。").append("\n");
			sb.append("13.安全").append("\n");
			sb.append("当会は、当ウェブサイトの安全の確保に全力を尽くしますが、それを保証することはできません。当ウェブサイトの安全を保つには、皆様のご協力が不可欠です。").append("\n");
			sb.append("(1)当ウェブサイトで不正な商用メッセージ(迷惑メールなど)を投稿することはできません。").append("\n");
			sb.append("(2)利用者は他の人のコンテンツまたは情報を収集することはできません。また、弊社から事前に許可を得ることなく、自動化された手段(情報収集ボット、ロボット、スパイダー、スクレーパーなど)を使用して、当ウェブサイトにアクセスすることはできません。").append("\n");
			sb.append("(3)当ウェブサイトで、ピラミッド商法など、非合法なマルチ商法を行うことはできません。").append("\n");
			sb.append("(4)ウイルスまたはその他の悪質なコードをアップロードしないものとします。").append("\n");
			sb.append("(5)他の人のログイン情報を求めたり、他の人のアカウントにアクセスすることはできません。").append("\n");
			sb.append("(6)他の利用者に対するいじめ、脅迫、嫌がらせに当たる行為は禁止します。").append("\n");
			sb.append("(7)次のようなコンテンツを投稿することはできません。差別的、脅迫的、またはわいせつ的なコンテンツや、暴力を誘発するようなコンテンツ、ヌード、露骨な、あるいは根拠のない暴力の描写が含まれるコンテンツ。").append("\n");
			sb.append("(8)適切な年齢制限を設けることなく、アルコール関連、出会い目的、またはその他の成人向けコンテンツ(広告を含む)を含む外部のアプリケーションを開発または運営することはできません。").append("\n");
			sb.append("(9)当ウェブサイトを使用して、非合法な行為、誤解を招く行為、悪質な行為、差別的な行為を行わないものとします。").append("\n");
			sb.append("(10)本規約または当会ポリシーの違反を助長または推奨しないものとします。").append("\n");
			sb.append("14.準拠法、裁判管轄").append("\n");
			sb.append("ウェブサイトの利用ならびに本利用規定の解釈および適用は、他に別段の定めのない限り、日本国法に準拠するものとします。また、このウェブサイトの利用に関わる全ての紛争については、他に別段の定めのない限り、東京地方裁判所を第一審の専属管轄裁判所とします。").append("\n");
			sb.append("15.利用規約違反について").append("\n");
			sb.append("ユーザーが、本利用規約に違反するような行為等を発見された場合には当会までご連絡ください。").append("\n");
			sb.append("2011年9月30日制定").append("\n");
			// This is the final appended line; the text ends with a trailing "\n", which the
			// dialog shows as part of the message.
			sb.append("2016年8月18日改訂").append("\n");

			// マイダイアログ
			new MyDialogFragment.Builder(AboutFragment.this)
					.title("利用規約")
					.message(sb.toString())
					.requestCode(100)
					.showClose(true)
					.show();
		}
	};

}
