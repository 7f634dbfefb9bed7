/*
 * Lists the user's followers and lets the user share a link built from the session's generated
 * code. onCreateView opens a Realm instance, queries all follower rows and listens on those
 * results, and each change to them rebuilds the list adapter from RealmManager's followers list.
 * onDestroyView removes that listener and closes that Realm, so the two calls pair with the
 * onCreateView that opened them. The add button shares only when the session holds both a
 * traceable value and a generated code.
 */
package app.telvarix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.telvarix.R;
import app.telvarix.adapters.BoltFollowerAdapter;
import app.telvarix.managers.RealmManager;
import app.telvarix.managers.SessionManager;
import app.telvarix.realmModels.BoltFollowerRealm;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class BoltFollowerFragment extends Fragment implements RealmChangeListener<RealmResults<BoltFollowerRealm>> {

    @BindView(R.id.list_userChat)
    RecyclerView followerList;

    private Context mContext;

    private SessionManager mSessionManager;

    // Kept for the life of the view: the listener lives only as long as its results and their
    // Realm stay open.
    private Realm realm;

    /**
     * Held so that onDestroyView removes the listener from the same results it was added to.
     */
    private RealmResults<BoltFollowerRealm> followers;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_followers, container, false);
        ButterKnife.bind(this, view);

        followerList.setLayoutManager(new LinearLayoutManager(mContext));
        // Registers this fragment as a change listener on the results of all follower rows;
        // onChange then rebuilds the list. The stored followers are shown at once.
        realm = Realm.getDefaultInstance();
        followers = realm.where(BoltFollowerRealm.class).findAll();
        followers.addChangeListener(this);
        refreshUserList();
        return view;
    }

    //Button clicks
    @OnClick(R.id.btn_addFollower)
    void onClickAddFollower() {
        // If either session value is empty, the click does nothing and shows no message.
        if (!mSessionManager.getTraceable().equals("") && !mSessionManager.getGeneratedCode().equals("")) {
            // The link is the share URL string from resources with the generated code appended,
            // and the message wraps the shared vehicle name and this link between resource
            // strings.
            String shareUrl = getString(R.string.text_share_url) + mSessionManager.getGeneratedCode();
            String shareText = getString(R.string.dialog_view_) + " " + mSessionManager.getSharedVehicleName() + getString(R.string.dialog_location_by_opening_this_link) + "\n" + shareUrl + "\n" + getString(R.string.dialog_sent_via_mosfet_findme);

            // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the app to share
            // with.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.choose_app_intent_text_please_choose_app)));
        }
    }

    public void refreshUserList() {
        // Reads the list from RealmManager rather than from the followers results, and sets a new
        // adapter on each refresh.
        BoltFollowerAdapter adapter = new BoltFollowerAdapter(mContext, RealmManager.getInstance().getFollowersList());
        followerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The listener comes off before the Realm closes; once it is closed, the results can no
        // longer be used.
        followers.removeChangeListener(this);
        realm.close();

        super.onDestroyView();
    }

    @Override
    public void onChange(RealmResults<BoltFollowerRealm> boltFollowerRealms) {
        // Fires on any change to the follower rows, such as an insert, delete or update, and
        // redraws the whole list.
        refreshUserList();
    }
}
