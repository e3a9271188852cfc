/*
 * Fragment that shows a list of friends to pick from, but only after location permission, location
 * services and a Facebook login are in place, showing setup steps until then. onCreateView binds
 * the views, creates and registers a presenter if it has none, reads the visibility flag and
 * friend list from the arguments, and then calls initView to style the views, build two list
 * headers and attach the listener classes. updatePopupViews and updateFriendsList are the public
 * entry points that switch between the setup panel and the list. The listener classes write back
 * into the package-private fields (friends, selectedFriend, hideFriends, positionSharing), and
 * setResultData copies those fields into the activity result after each change.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.googlemap.friends.adapters.FriendsFinderListAdapter;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.presenters.FriendsFinderPickerPresenter;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.io.Serializable;
import java.util.List;

public class FriendsFinderPickerFragment extends GOFragment {


    /**
     * Keys for the result intent extras; ARGS_FRIENDS_VISIBLE and ARGS_FRIENDS_LIST are also read
     * from the fragment arguments in onCreateView.
     */
    public final static String ARGS_SHOW_FRIENDS            = "args_should_to_hide_friends";
    public final static String ARGS_POS_SHARE_CHANGED       = "args_pos_share_changed";
    public final static String ARGS_FRIENDS_VISIBLE         = "args_friends_visible";
    public final static String ARGS_SELECTED_FRIEND         = "args_selected_friend";
    public final static String ARGS_FRIENDS_LIST            = "args_friends_list";


    public final static int REQUEST_CODE_FRIENDS_FILTER_SELECTOR = 100;



    /**
     * Created in initView and read by CheckLocationPermissionListener on each tap, so it is
     * package-private.
     */
    PermissionHelper.RequestPermissionListener locationPermissionListener;



    private TextView headerText;
    private View settingsView;

    private Button locationButton;
    private TextView locationInstruction;
    private TextView locationInstructionLink;

    private TextView  fbInstruction;
    private Button    fbButton;
    private TextView fbExplanation;


    /**
     * Package-private so FriendsListUpdater and FriendSelectListener can change the list, empty
     * view and adapter directly.
     */
    ListView friendsList;
    TextView emptyView;
    FriendsFinderListAdapter adapter;

    /**
     * Both headers inflate the same layout, so each checkbox and text is looked up through its own
     * header root to avoid picking the other header's view.
     */
    private LinearLayout positionShareHeader;
    private CheckBox     positionShareCheckBox; // Share position checkbox
    private LinearLayout hideFriendsHeader;
    private CheckBox     hideFriendsCheckBox; // Hide Friends checkbox


    private FriendsFinderPickerPresenter presenter;

    /**
     * Kept so updateFriendsList can reattach it after FriendsListUpdater has set the list's click
     * listener to null for an empty result.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Taken from the arguments, replaced by updateFriendsList and written to the result; it may be
     * null, which the readers check for.
     */
    List<Friend> friends;

    /**
     * Set by FriendSelectListener just before setResultData is called.
     */
    Friend selectedFriend;

    /**
     * friendsVisible sets the initial state of the hide-friends checkbox; hideFriends and
     * positionSharing follow the two checkboxes and go into the result.
     */
    private boolean friendsVisible;
    boolean hideFriends;
    boolean positionSharing;



    /*** INITS ***/

    public void initView(final FriendsFinderPickerPresenter presenter) {
        // Same presenter instance that onCreateView created or already held; the listeners built
        // below get it as well.
        this.presenter = presenter;

        // Header
        headerText.setText(GOTextManager.from(getActivity()).getString(106513));
        headerText.setTextColor(GOColorManager.from(getActivity()).getColor("text"));

        // Location Views
        GCViewUtils.setBackground(locationButton, GOColorManager.from(getActivity()).getButtonBackgroundRoundedRectDrawable(R.dimen.friends_finder_onboard_cta_button_corner_radius));
        locationButton.setText(GOTextManager.from(getActivity()).getString(106509));
        locationButton.setTextColor(GOColorManager.from(getActivity()).getButtonTextColorStateList());
        locationButton.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getActivity()).getDesignDrawable("friend_finder_gps"), null, null, null);
        // Opens the system location settings; updatePopupViews decides when this button is
        // visible.
        locationButton.setOnClickListener(new OpenLocationSettingsListener(this));

        locationInstruction.setText(GOTextManager.from(getActivity()).getString(106502));
        locationInstruction.setTextColor(GOColorManager.from(getActivity()).getColor("text"));
        // OR keeps the existing paint flags and adds the underline.
        locationInstructionLink.setPaintFlags(locationInstructionLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        locationInstructionLink.setText(GOTextManager.from(getActivity()).getString(106504));
        locationInstructionLink.setClickable(true);
        locationInstructionLink.setTextColor(GOColorManager.from(getActivity()).getColor("text"));

        // Must exist before the link's click listener below fires, because that listener reads
        // this field.
        locationPermissionListener = new LocationPermissionListener(this, PermissionHelper.PermissionCode.LOCATION, presenter);
        locationInstructionLink.setOnClickListener(new CheckLocationPermissionListener(this));

        // FB Views
        fbInstruction.setTextColor(GOColorManager.from(getActivity()).getColor("text"));
        fbInstruction.setText(GOTextManager.from(getActivity()).getString(106503));

        GCViewUtils.setBackground(fbButton, GOColorManager.from(getActivity()).getButtonBackgroundDrawable(
                "facebook",
                "facebook_alt",
                "facebook_alt",
                "facebook_alt",
                Color.TRANSPARENT,
                R.dimen.friends_finder_onboard_cta_button_corner_radius));
        Drawable fbIcon = GOImageManager.from(getActivity()).getDesignDrawable("friends_finder_facebook_login_bigbutton");

        fbButton.setCompoundDrawablesWithIntrinsicBounds(fbIcon, null, null, null);
        fbButton.setTextColor(GOColorManager.from(getActivity()).getColorStateList("white"));
        fbButton.setText(GOTextManager.from(getActivity()).getString(106503));

        fbButton.setOnClickListener(new FacebookLoginClickListener(this, presenter));

        fbExplanation.setText(GOTextManager.from(getActivity()).getString(106516));
        fbExplanation.setTextColor(GOColorManager.from(getActivity()).getColor("text"));

        // List
        float scale = getResources().getDisplayMetrics().density;
        // Converts 16dp and 8dp to pixels with rounding: at density 2.0, 16*2+0.5 = 32.5 gives 32
        // px and 8*2+0.5 = 16.5 gives 16 px.
        int horizontalPaddingPx = (int) (16*scale + 0.5f);
        int verticalPaddingPx = (int) (8*scale + 0.5f);

        // Built in code and handed to the adapter; updatePopupViews and FriendsListUpdater later
        // change its text and visibility.
        emptyView = new TextView(getActivity());
        emptyView.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx);
        emptyView.setText(GOTextManager.from(getActivity()).getString(106526));
        // AbsListView.LayoutParams is the params type used by rows of a list view.
        emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setTypeface(emptyView.getTypeface(), Typeface.BOLD);
        emptyView.setTextColor(GOColorManager.from(getActivity()).getColorStateList("text"));

        // friends may still be null here; the adapter gets whatever onCreateView read from the
        // arguments.
        adapter = new FriendsFinderListAdapter(getActivity(), friends, emptyView);
        itemClickListener = new FriendSelectListener(this);
        friendsList.setOnItemClickListener(itemClickListener);


        // Set header
        positionShareHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.friends_finder_picker_header_view, null);
        positionShareHeader.setBackgroundColor(GOColorManager.from(getActivity()).getAlternateColorWithBrightnessOffset("application_general_background", 0.05f, 0.3f));;

        positionShareHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        positionShareCheckBox = (CheckBox) positionShareHeader.findViewById(R.id.ff_picker_header_check);
        positionShareCheckBox.setOnCheckedChangeListener(new PositionSharingCheckListener(this, presenter));

        TextView positionShareHeaderText = (TextView) positionShareHeader.findViewById(R.id.ff_picker_header_text);
        positionShareHeaderText.setText(GOTextManager.from(getActivity()).getString(106525));
        positionShareHeaderText.setTextColor(GOColorManager.from(getActivity()).getColorStateList("text"));


        hideFriendsHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.friends_finder_picker_header_view, null);
        hideFriendsHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hideFriendsHeader.setBackgroundColor(GOColorManager.from(getActivity()).getAlternateColorWithBrightnessOffset("application_general_background", 0.05f, 0.3f));

        TextView hideFriendsHeaderText = (TextView) hideFriendsHeader.findViewById(R.id.ff_picker_header_text);
        hideFriendsHeaderText.setTextColor(GOColorManager.from(getActivity()).getColorStateList("text"));
        hideFriendsHeaderText.setText(GOTextManager.from(getActivity()).getString(106537));
        hideFriendsCheckBox = (CheckBox) hideFriendsHeader.findViewById(R.id.ff_picker_header_check);
        // Starting state comes from the ARGS_FRIENDS_VISIBLE argument read in onCreateView.
        hideFriendsCheckBox.setChecked(friendsVisible);
        // Attached after setChecked, so setting the starting state does not fire the listener or
        // rewrite the result.
        hideFriendsCheckBox.setOnCheckedChangeListener(new FriendsVisibilityCheckListener(this));


        // Order matters: position-share first and hide-friends second, which is what
        // setHideFriendsHeaderShown and the offset of 2 in FriendSelectListener expect.
        friendsList.addHeaderView(positionShareHeader);
        friendsList.addHeaderView(hideFriendsHeader);

        // The headers are added before setAdapter, which older Android versions require.
        friendsList.setAdapter(adapter);

        // Set checkbox state & other view state
        presenter.updateViewState();
    }







    /*** ACTIVITY LIFECYCLE ***/


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Outside MainMobileActivity, hand the result to Facebook directly
        if(getActivity() != null && !(getActivity() instanceof MainMobileActivity)){
            GOFacebook.from(getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.friends_finder_picker_layout, container, false);

        headerText              = (TextView) root.findViewById(R.id.ff_picker_header_text);
        settingsView            = root.findViewById(R.id.ff_picker_settings);

        locationButton          = (Button) root.findViewById(R.id.ff_picker_location_button);
        locationInstruction     = (TextView) root.findViewById(R.id.ff_picker_location_instruction);
        locationInstructionLink = (TextView) root.findViewById(R.id.ff_picker_location_instruction_link);
        fbInstruction           = (TextView) root.findViewById(R.id.ff_picker_fb_instruction);
        fbButton                = (Button)   root.findViewById(R.id.ff_picker_fb_button);
        fbExplanation           = (TextView) root.findViewById(R.id.ff_picker_fb_explanation);
        friendsList             = (ListView)       root.findViewById(R.id.ff_picker_friends_list);


        // A presenter is created and registered with FriendsFinderManager only once per fragment
        // instance, so when the view is rebuilt the same presenter is reused and is not registered
        // twice.
        if (presenter == null) {
            presenter = new FriendsFinderPickerPresenter(this);

            FriendsFinderManager.from(getContext()).addListener(presenter);
        }


        // getArguments() must not be null; a missing boolean reads as false.
        friendsVisible    = getArguments().getBoolean(ARGS_FRIENDS_VISIBLE);
        hideFriends      = friendsVisible;
        positionSharing       = presenter.isPostionSharingActivated();
        // A missing list leaves friends null, which FriendSelectListener and FriendsListUpdater
        // both check for.
        friends           = (List<Friend>)getArguments().getSerializable(ARGS_FRIENDS_LIST);

        getActivity().setTitle(GOTextManager.from(getContext()).getString(106501));

        // Assumes the menu bar's center view is a TextView; any other view type fails the cast.
        TextView title = (TextView) getMenuBar().getCenterView();

        title.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("menubar_global"));

        // Initialize the view
        initView(presenter);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the presenter added in onCreateView, so the manager stops notifying it once the
        // fragment is destroyed.
        FriendsFinderManager.from(getContext()).removeListener(presenter);
    }

    @Override
    public void onResume(){
        super.onResume();

        // presenter is null only if onCreateView never ran; otherwise the screen is re-synced on
        // every resume, for example after returning from the settings screens this fragment opens.
        if(presenter != null){
            presenter.updateViewState();
        }
    }


    /**
     *  Update the view following changes in enabling/sharing position and permissions
     */
    public void updatePopupViews(Boolean locationActivated, Boolean locationPermissionGranted, Boolean fbLogged, Boolean positionSharing, Boolean showNoFriendsNearbyMessage) {

        // The Boolean arguments are auto-unboxed, so none may be null. The location button shows
        // only when permission is granted but location is off, and the permission link shows
        // whenever permission is missing.
        locationButton.setVisibility((locationPermissionGranted && !locationActivated) ? View.VISIBLE : View.GONE);
        locationInstructionLink.setVisibility((locationPermissionGranted) ? View.GONE : View.VISIBLE);

        // The location step stays visible while either location requirement is still unmet.
        if(!locationActivated || !locationPermissionGranted){
            locationInstruction.setVisibility(View.VISIBLE);
        } else {
            locationInstruction.setVisibility(View.GONE);
        }
        // Always numbered 1; the Facebook step below becomes 2 only while this location step is
        // also pending.
        locationInstruction.setText("1. "+GOTextManager.from(getActivity()).getString(106502));

        // The three Facebook views are shown or hidden together.
        if(fbLogged){
            fbInstruction.setVisibility(View.GONE);
            fbButton.setVisibility(View.GONE);
            fbExplanation.setVisibility(View.GONE);
        } else {
            fbInstruction.setVisibility(View.VISIBLE);
            fbButton.setVisibility(View.VISIBLE);
            fbExplanation.setVisibility(View.VISIBLE);

            if(locationActivated && locationPermissionGranted){
                fbInstruction.setText("1. "+GOTextManager.from(getActivity()).getString(106503));
            } else {
                fbInstruction.setText("2. "+GOTextManager.from(getActivity()).getString(106503));
            }

        }

        // The list replaces the setup panel only when all three requirements hold, for example
        // fbLogged true, location on and permission granted.
        if(fbLogged && locationActivated && locationPermissionGranted){
            settingsView.setVisibility(View.GONE);
            friendsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE); // Make sure the empty view is visible
            setHideFriendsHeaderShown(positionSharing); // Show or hide the friends visibility header
            positionShareCheckBox.setChecked(positionSharing);

            // With sharing on, the presenter is asked to refresh the list from the current
            // friends. With it off, the rows are cleared and the empty view gets one of two texts
            // chosen by showNoFriendsNearbyMessage.
            if(positionSharing){
                presenter.updateFriendsList(friends);
            } else {
                emptyView.setText(GOTextManager.from(getActivity()).getString((showNoFriendsNearbyMessage ? 106526 : 106529)));
                adapter.cleanData();
            }
        } else {
            settingsView.setVisibility(View.VISIBLE);
            friendsList.setVisibility(View.GONE);
        }
    }


    public void updateSharePositionCheckbox(Boolean positionSharing){
        // setChecked fires PositionSharingCheckListener only when the checked state actually
        // changes.
        positionShareCheckBox.setChecked(positionSharing);
    }


    /**
     *  Update with found Friends
     */
    public void updateFriendsList(List<Friend> friendList, final Boolean positionSharing) {

        // Stored on the calling thread; runOnUiThread runs the updater at once on the UI thread,
        // or posts it there from any other thread.
        friends = friendList;
        // Reattached on each update because FriendsListUpdater sets it to null when the list is
        // empty.
        friendsList.setOnItemClickListener(itemClickListener);

        getActivity().runOnUiThread(new FriendsListUpdater(this, positionSharing));
    }



    /**
     *  Show or hide the friends visibility header
     */
    final void setHideFriendsHeaderShown(Boolean yesno){
        // The position-share header is always there; the hide-friends header is the second one.
        if(!yesno && friendsList.getHeaderViewsCount() == 2){
            // The count checks make repeated calls harmless: the header is removed only when both
            // headers are present and added only when one remains, so it is never duplicated.
            friendsList.removeHeaderView(hideFriendsHeader);
        } else if(yesno && friendsList.getHeaderViewsCount() == 1){
            // Adding it again puts it after the position-share header, which restores the original
            // order.
            friendsList.addHeaderView(hideFriendsHeader);
        }
    }



    /*
     * Set the activity result data
     */
    final void setResultData() {

        // Rebuilt from the current fields on every call, so the last call before the activity
        // finishes decides what the caller receives.
        Intent data = new Intent();
        data.putExtra(FriendsFinderPickerFragment.ARGS_SHOW_FRIENDS, hideFriends);
        data.putExtra(FriendsFinderPickerFragment.ARGS_POS_SHARE_CHANGED, positionSharing);
        data.putExtra(FriendsFinderPickerFragment.ARGS_SELECTED_FRIEND, selectedFriend);
        // The cast only works if the List object held here is Serializable; a null list is stored
        // as a null extra.
        data.putExtra(FriendsFinderPickerFragment.ARGS_FRIENDS_LIST, (Serializable) friends);

        // RESULT_OK is set even when only a checkbox changed, not only when a friend is selected.
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }
}
