/*
 * Shared charm screen; each subclass sets a kind number and a title in its constructor. A save tap
 * trims the typed name, shows it on the charm, and stores it through SqliteUserData with the kind,
 * the optional image URL and the current time in milliseconds. The list is then rebuilt from all
 * stored rows, keeping those whose kind matches this screen.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 御守の作成画面(武将・名字・家紋)の共通部分。
 * 入力した名前を御守に入れて履歴に保存し、同じ種類の履歴を一覧表示する。
 * 引数"image"(家紋の画像URL)があれば御守に表示する。
 */
public abstract class OmamoriPreviewFragment extends Fragment {
    /**
     * The kind is stored with every history row and matched in showHistory; the shown subclasses
     * use 1, 2 and 3.
     */
    int omamoriId;
    String title;
    /**
     * An empty string means no image. onCreate replaces it only with a non-null argument, so the
     * length check in onCreateView never sees null.
     */
    String image = "";
    ListView historyListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString("image") != null) {
            image = getArguments().getString("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.omamori_preview, container, false);
        if (image.length() != 0) {
            // Picasso fetches the URL asynchronously and fills the charm image when it arrives.
            Picasso.get().load(image).into((ImageView) view.findViewById(R.id.omamoriImageView));
        }
        final TextView nameTextView = (TextView) view.findViewById(R.id.omamoriNameTextView);
        final EditText nameEditText = (EditText) view.findViewById(R.id.omamoriNameEditText);
        historyListView = (ListView) view.findViewById(R.id.omamoriHistoryListView);
        view.findViewById(R.id.omamoriSaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces counts as empty and shows the toast.
                String namae = nameEditText.getText().toString().trim();
                if (namae.length() == 0) {
                    Toast.makeText(getActivity(), "名前を入力してください", Toast.LENGTH_SHORT).show();
                    return;
                }
                nameTextView.setText(namae);
                // The row is written before showHistory runs, so the new entry appears in the list
                // at once.
                SqliteUserData.getInstance(getActivity().getApplicationContext(), getActivity().getAssets())
                        .insertOmamoriHistory(namae, omamoriId, "", image, System.currentTimeMillis());
                showHistory();
            }
        });
        // Fills the list once when the view is built, so earlier names show before any save.
        showHistory();
        return view;
    }

    void showHistory() {
        List<String> items = new ArrayList<String>();
        // The format uses the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        for (Object history : SqliteUserData.getInstance(getActivity().getApplicationContext(), getActivity().getAssets()).getOmamoriHistory()) {
            Map map = (Map) history;
            // Each row must hold an Integer under omamoriId and a Long under createdDate, because
            // both are unboxed directly.
            if ((Integer) map.get("omamoriId") == omamoriId) {
                // Each entry is the name, a full-width space, then the time as yyyy/MM/dd HH:mm.
                items.add(map.get("namae") + "　" + format.format(new Date((Long) map.get("createdDate"))));
            }
        }
        // A new adapter on each call replaces the whole list rather than appending to it.
        historyListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
