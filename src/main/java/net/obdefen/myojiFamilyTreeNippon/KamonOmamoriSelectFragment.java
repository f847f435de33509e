/*
 * Starts the crest search activity for a result and, when a crest comes back, replaces itself with
 * the crest charm screen carrying the returned image URL. The search is started from the host
 * activity, so the result reaches this fragment only through the host's forwarding. REQUEST_KAMON
 * separates this result from any others.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * 家紋御守に入れる家紋を家紋検索で選ぶ。
 * 結果はTemplateOmamoriActivity.onActivityResultからこのフラグメントに渡される。
 */
public class KamonOmamoriSelectFragment extends Fragment {
    static final int REQUEST_KAMON = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kamon_omamori_select, container, false);
        view.findViewById(R.id.kamonSelectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), FamilyTreeKamonSearchActivity.class), REQUEST_KAMON);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled search or a missing Intent returns without changing
        // the screen.
        if (requestCode != REQUEST_KAMON || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        KamonOmamoriPreviewFragment fragment = new KamonOmamoriPreviewFragment();
        Bundle bundle = new Bundle();
        // A missing "image" extra stores null, which OmamoriPreviewFragment treats the same as no
        // image.
        bundle.putString("image", data.getStringExtra("image"));
        fragment.setArguments(bundle);
        // The back stack entry lets Back return to the selection screen to pick another crest.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "KamonOmamoriPreviewFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("家紋御守");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
