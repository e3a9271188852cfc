/*
 * Builds the right menu: a header with the Facebook user's photo and name or a login button, an
 * optional sponsor image, a settings button, and a two-page pager for favorites and notifications
 * with its own tab bar. onCreate registers two local broadcast receivers and starts a token
 * tracker, which onDestroy undoes; onCreateView builds the views and registers for Facebook user
 * callbacks, which onDestroyView removes. Facebook callbacks switch the header between profile and
 * login states. Tab changes go through setActiveFragment, which moves the pager and highlights the
 * tab, and a page selection sends a view metric and notifies the page.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.gcframework.view.AspectRatioImageView;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedViewItem;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.facebook.FacebookConfigHelper;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsComponent;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment;

import java.util.Locale;

import org.json.JSONObject;

public class RightMenuFragment extends Fragment implements
	GOFacebook.FacebookUserListener,
	ViewPager.OnPageChangeListener,
	Utility.GraphMeRequestWithCacheCallback
{
	/**
	 * Argument key read in onCreate; this class also sets it to true in the arguments of the
	 * favorites page.
	 */
	public static final String			EXTRA_IS_RIGHT_MENU	= "com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU";
	/**
	 * When true in this fragment's arguments, the favorites page is built as
	 * GOFavoritesRetroCompatibleFragment instead of GOFavoritesFragment.
	 */
	public static final String			EXTRA_IS_SHOW_MODE	= "com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE";

	protected boolean		mIsRightMenu;
	/**
	 * Set in onCreate: 22 when EXTRA_IS_RIGHT_MENU is true, 23 otherwise.
	 */
	protected int					mLoaderId;
	/**
	 * Created during construction, so it posts to the looper of the thread that builds the
	 * fragment.
	 */
	protected Handler				mHandler = new Handler();

	/**
	 * Cached in onAttach and null before attach; the managers and the Facebook listener
	 * registration below depend on it.
	 */
	FragmentActivity		activity;
	private View				rootView;
	private ImageView			userImageView;
	private View				userInfoTextsLayout;
	private TextView			userNameView;
	/**
	 * Package-visible, unlike the other header views; onUserNotConnected empties it.
	 */
	TextView							userFavoritesView;
	private View				facebookLoginLayout;
	private ImageView			userImageOverlayView;

	/** BroadCast Receivers */
	private BroadcastReceiver		favoriteCountReceiver;
	/**
	 * Both receivers are registered in onCreate and must be unregistered in onDestroy through the
	 * same LocalBroadcastManager.
	 */
	private BroadcastReceiver		otaUpdateReceiver;

	/**
	 * Pager and adapter are created in onCreateView and stay null before it; setActiveFragment
	 * checks both.
	 */
	ViewPager								pager;
	RightMenuPagerAdapter			pagerAdapter;
	/**
	 * Stays true until the first setActiveFragment call; onOpen selects the favorites tab only
	 * while it is true.
	 */
	private Boolean							initialTabPending	= true;
	private String								cachedLabel;
	/**
	 * Tab buttons keyed by pager position and filled by getTabBarButton; selectTabButton needs
	 * both positions present.
	 */
	private SparseArray<GCSegmentedViewItem>	tabBarButtons		= new SparseArray<GCSegmentedViewItem>();

	private AccessTokenTracker							accessTokenTracker;
	/**
	 * Created in onCreateView and shared with the pager adapter, which registers and removes each
	 * page as a metrics name provider.
	 */
	private GOMetricsComponent						metricsComponent;

	/**
	 * Pager adapter with exactly two pages; every page must implement GOMetricsNameProvider
	 * because instantiateItem and destroyItem cast to it.
	 */
	public class RightMenuPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Pages currently instantiated, by position; getItem cannot report them because
		 * FragmentPagerAdapter calls it only when the fragment manager holds no fragment for that
		 * position.
		 */
		private SparseArray fragmentsByPosition = new SparseArray(2);
		private GOMetricsComponent metricsComponent;
		/**
		 * The tab constants also serve as pager positions, tab button ids and keys of
		 * tabBarButtons.
		 */
		public static final int FAVORITES_TAB = 0;
		public static final int NOTIFICATIONS_TAB = 1;

		public RightMenuPagerAdapter(FragmentManager fm, GOMetricsComponent metricsComponent)
		{
			super(fm);
			this.metricsComponent = metricsComponent;
		}

		/**
		 * Unregisters the page before deleting it from the map, since the lookup needs the entry;
		 * afterwards getFragment returns null for this position.
		 */
		@Override
		public void destroyItem( ViewGroup container, int position, Object object )
		{
			metricsComponent.removeMetricsProvider((GOMetricsNameProvider) fragmentsByPosition.get(position));
			fragmentsByPosition.delete(position);
			super.destroyItem( container, position, object );
		}

		public Fragment getFragment(int pos)
		{
			return (Fragment) fragmentsByPosition.get(pos);
		}

		/**
		 * Builds a new page when the fragment manager has none saved: favorites pages get
		 * EXTRA_IS_RIGHT_MENU true, the notifications page gets an empty bundle, and any other
		 * position returns null.
		 */
		@Override
		public Fragment getItem(int pos)
		{
			Fragment fragment = null;
			Bundle args = new Bundle();

			switch( pos )
			{
				case FAVORITES_TAB:
					// Reads the outer fragment's arguments, so the show mode flag given to the
					// menu decides the class of the favorites page.
					if (getArguments().getBoolean(EXTRA_IS_SHOW_MODE, false))
						fragment = new GOFavoritesRetroCompatibleFragment();
					else
						fragment = new GOFavoritesFragment();
					args.putBoolean(EXTRA_IS_RIGHT_MENU, true);
					break;
				case NOTIFICATIONS_TAB:
					fragment = new GONotificationsListFragment();
					break;
				default:
					return null;
			}
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * The base call returns either a fragment restored by the fragment manager or a new one
		 * from getItem; both are recorded and registered for metrics, so restored pages are
		 * tracked too.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentsByPosition.append(position, fragment);
			metricsComponent.actAsMetricsNameProvider((GOMetricsNameProvider) fragment);
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Must stay at 2 to match the two tab constants and the two tab bar buttons.
			return 2;
		}
	}

	/**
	 * One instance of each listener per fragment, created with the fragment.
	 */
	private GCSingleClickListener	sponsorClickListener	= new RightMenuSponsorClickListener(this);
	private GCSingleClickListener	settingsClickListener	= new SettingsClickListener(this);

	@Override
	public void onAttach(Context ctxt)
	{
		super.onAttach(ctxt);
		activity = getActivity();
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Example: arguments holding EXTRA_IS_RIGHT_MENU true give loader id 22; null arguments or
		// a missing or false key give 23.
		if( getArguments() != null && getArguments().getBoolean( RightMenuFragment.EXTRA_IS_RIGHT_MENU, false ) )
		{
			mIsRightMenu = true;
			mLoaderId = 22;
		} else
		{
			mIsRightMenu = false;
			mLoaderId = 23;
		}

		cachedLabel = null;

		/** Favorite broadcast receiver */
		favoriteCountReceiver = new FavCountReceiver(this);
		// Listens for local broadcasts, one for the favorite count and one for OTA updates; each
		// receiver is given this fragment.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(favoriteCountReceiver, new IntentFilter("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT"));
		otaUpdateReceiver = new OtaRefreshReceiver(this);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(otaUpdateReceiver, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));

		// The tracker is given this fragment and runs until onDestroy stops it.
		this.accessTokenTracker = new AccessTokenChangeTracker(this);
		this.accessTokenTracker.startTracking();
	}

	/**
	 * Looks the service up on the host activity, which must be a GOBaseActivity for the cast;
	 * callers check for a null result, as onOpen does.
	 */
	public Object getGoeventService( String key )
	{
		Object service = ( (GOBaseActivity)activity ).getGoeventService( key );
		return service;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// Inflated without a parent, so the root element's layout attributes are not resolved
		// against a container; the language code chooses the localized drawables below.
		this.rootView = inflater.inflate( R.layout.right_menu, null );
		String languageCode = GOLocaleManager.Companion.from(getActivity()).getLanguageStringCode();

		/** Main Layout */
		Drawable backgroundDrawable = GOImageManager.from( getActivity() ).getDesignDrawable( "rightmenu_userinfozone_background" );
		 rootView.findViewById( R.id.userinfo_layout ).setBackgroundDrawable(backgroundDrawable);
		/** Setting the height of the userInfoLayout */
		rootView.findViewById(R.id.userinfo_layout).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);

		/** Sponsor **/
		String drawableSponsorIdentifier = String.format(Locale.US, "rightmenu_sponsor_button_%s", languageCode);
		// Example: language code fr looks up rightmenu_sponsor_button_fr; when the image manager
		// returns null, the sponsor view is left as inflated, with no image and no listener.
		AutoColorDrawable sponsorDrawable = GOImageManager.from(getContext()).getDesignAutocoloredDrawable(drawableSponsorIdentifier);
		if( sponsorDrawable != null )
		{
			AspectRatioImageView sponsorAspectRatio = (AspectRatioImageView) rootView.findViewById( R.id.sponsor );
			sponsorAspectRatio.setImageDrawable( sponsorDrawable );
			sponsorAspectRatio.setContentDescription(GOTextManager.from(activity).getString(100517));
			// Without text 100516 the sponsor image is shown but is neither clickable nor
			// focusable.
			if(TextUtils.isEmpty(GOTextManager.from(activity).getString(100516)))
			{
				sponsorAspectRatio.setClickable(false);
				sponsorAspectRatio.setFocusable(false);
			}
			else
			{
				sponsorAspectRatio.setOnClickListener( sponsorClickListener );
			}
		}

		/** Cashless provider */
		GOConfigManager.from(activity).getString("cashless_provider_info");

		/** Page*/
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// This fragment listens to page changes so that onPageSelected can send metrics and notify
		// the pages.
		pager.addOnPageChangeListener(this);
		metricsComponent = new GOMetricsComponent(this.getContext());
		// The child fragment manager nests the pages in this fragment, so their getParentFragment
		// returns it.
		pagerAdapter = new RightMenuPagerAdapter(this.getChildFragmentManager(), metricsComponent);
		pager.setAdapter(pagerAdapter);
		GOBackground.setBackground(pager, this.getContext());

		/** TAB bar */
		LinearLayout tabbar = (LinearLayout) rootView.findViewById( R.id.tabbar );
		// Zero width with weight 1 splits the tab bar evenly between the two buttons.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		layoutParams.gravity = Gravity.CENTER;

		// Favorites goes first, and getTabBarButton creates it already selected to match the
		// pager's first page.
		tabbar.addView(getTabBarButton(RightMenuPagerAdapter.FAVORITES_TAB), layoutParams);
		tabbar.addView(getTabBarButton(RightMenuPagerAdapter.NOTIFICATIONS_TAB), layoutParams);

		/** Facebook */

		this.userImageView = (ImageView)rootView.findViewById(R.id.user_image);
		this.userImageOverlayView = (ImageView)rootView.findViewById(R.id.user_image_overlay);
		userImageOverlayView.setImageDrawable(GOImageManager.from(activity).getDesignDrawable("rightmenu_userinfozone_userimageborder"));

		this.userInfoTextsLayout = rootView.findViewById( R.id.userinfo_texts_layout );
		this.userNameView = (TextView) userInfoTextsLayout.findViewById( R.id.user_name );
		this.userNameView.setTextColor(GOColorManager.from(getContext()).getColor("rightMenu_userInfoZone_text"));
		this.userFavoritesView = (TextView) userInfoTextsLayout.findViewById( R.id.user_favorites );
		this.userFavoritesView.setTextColor(GOColorManager.from(getContext()).getColor("rightMenu_userInfoZone_text"));

		this.facebookLoginLayout = rootView.findViewById( R.id.facebook_login_layout );

		ImageView facebookLoginButton = (ImageView) facebookLoginLayout.findViewById( R.id.facebook_login_button );
		// Localized login button image, chosen by the same language code as the sponsor image.
		facebookLoginButton.setImageDrawable( GOImageManager.from( getContext() ).getDesignAutocoloredDrawable( String.format(Locale.US, "rightmenu_userinfozone_button_facebooklogin_%s", languageCode) ));
		facebookLoginButton.setContentDescription(GOTextManager.from(activity).getString(100518));
		facebookLoginButton.setOnClickListener( new FacebookLoginClickListener(this) );

		//Settings
		ImageView settingsView = (ImageView) rootView.findViewById( R.id.settings );
		settingsView.setImageDrawable( new AutoColorDrawableAutoPressed(getContext(), "rightmenu_userinfozone_button_settings", "menubar_global") );
		settingsView.setOnClickListener( settingsClickListener );
		settingsView.setContentDescription(GOTextManager.from(activity).getString(100513));

		// Registered with the host activity; the Facebook callbacks update header views from here
		// on, so onDestroyView removes the registration.
		GOFacebook.from( activity ).registerUserListener( activity, this );

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// Undoes the receiver registrations from onCreate and stops the token tracker.
		super.onDestroy();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favoriteCountReceiver);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(otaUpdateReceiver);

		this.accessTokenTracker.stopTracking();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView, so callbacks stop once the header views are
		// gone.
		GOFacebook.from( activity ).unregisterUserListener( this );
	}

	/**
	 * Login on Facebook
	 */
	public void loginFacebook()
	{
		// Shows the Facebook onboarding step as a dialog through this fragment's own fragment
		// manager, not the child one used by the pager, under the step's TAG.
		FragmentTransaction facebookOnboardingStepTransaction = getFragmentManager().beginTransaction();
		FacebookOnboardingStepFragment facebookOnboardingStepFragment = new FacebookOnboardingStepFragment();
		facebookOnboardingStepFragment.show(facebookOnboardingStepTransaction, FacebookOnboardingStepFragment.Companion.getTAG());
	}

	// FacebookLoginCallbacks
	@Override
	public void onFailure(FacebookException exception) {
		// After a failure the header falls back to the login state only if the user is still not
		// connected.
		if (!GOFacebook.from(getContext()).isConnected())
			onUserNotConnected(getContext());

	}

	public void onFirstComplexFavoriteAdded()
	{
		// Selects the favorites tab before animating the list.
		setActiveFragment(RightMenuPagerAdapter.FAVORITES_TAB);
		LayoutAnimationController animationController = new LayoutAnimationController(AnimationUtils.loadAnimation(activity, R.anim.fade_in));

		// Skipped when the view hierarchy does not exist yet; the lookup searches the whole menu,
		// including the favorites page inside the pager.
		if (getView() != null)
		{
			final ListView favoritesList = ((ListView) getView().findViewById(R.id.fav_list));
			favoritesList.setLayoutAnimation(animationController);
			// The end listener is given the list so it can act on it once the fade-in ends.
			favoritesList.setLayoutAnimationListener(new LayoutAnimationEndListener(this, favoritesList));
		}
	}


	public void onOpen()
	{
		// Requests an account update each time the menu opens, if the account service is
		// available.
		final GOAccountManager accountManager = (GOAccountManager)getGoeventService("account");
		if( accountManager != null )
		{
			accountManager.update(true);
		}

		// Only the first open selects the favorites tab; later opens keep the tab the user left.
		if( initialTabPending )
		{
			setActiveFragment(RightMenuPagerAdapter.FAVORITES_TAB);
		}
	}
	public void onClosed()
	{
	}

	// Facebook UserListener
	@Override
	public void onUserConnected(Context context)
	{
		// Need to refresh image view
		Utility.getGraphMeRequestWithCacheAsync(AccessToken.getCurrentAccessToken().getToken(), this);
	}

	// OnPageChangeListener
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Null when the page at this position is not instantiated; otherwise both page types must
		// extend GORightMenuSubFragment for the cast.
		final GORightMenuSubFragment page = (GORightMenuSubFragment) pagerAdapter.getFragment(position);
		if( page != null )
		{
			// The view metric is sent before the page handles its own change.
			metricsComponent.sendViewMetric((GOMetricsNameProvider) page);
			page.onPageChanged();
		}
	}

	/**
	 * Graph request callback that switches the header to the profile state; the name is set only
	 * when a current Facebook profile exists, and the photo is loaded into the image view.
	 */
	@Override
	public void onSuccess(JSONObject user)
	{
		this.userImageView.setVisibility(View.VISIBLE);
		this.userInfoTextsLayout.setVisibility(View.VISIBLE);
		this.userImageOverlayView.setVisibility(View.VISIBLE);
		this.facebookLoginLayout.setVisibility(View.GONE);

		if(Profile.getCurrentProfile() != null) {
			this.userNameView.setText( Profile.getCurrentProfile().getName() );
		}

		GOFacebook.loadFacebookUserImage(userImageView);
	}

	@Override
	public void onUserDisconnected(Context context)
	{
		// A disconnection resets the header exactly as the not-connected case does.
		this.onUserNotConnected(context);
	}

	@Override
	public void onUserNotConnected(Context context)
	{
		// Hides and empties the profile views so no old user data stays on screen.
		this.userImageView.setVisibility(View.GONE);
		this.userImageView.setImageDrawable(null);
		this.userInfoTextsLayout.setVisibility(View.GONE);
		this.userNameView.setText(null);
		this.userFavoritesView.setText(null);
		this.userImageOverlayView.setVisibility(View.GONE);

		// INVISIBLE hides the login layout but keeps its space; the layout is shown only when at
		// least one Facebook-based feature is configured.
		if (new FacebookConfigHelper(context).hasAtLeastOneFacebookBasedFeature())
			this.facebookLoginLayout.setVisibility(View.VISIBLE);
		else
			this.facebookLoginLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Change the current displayed fragment inside the right menu.
	 *
	 * @param position
	 */
	public void setActiveFragment(int position)
	{
		// Cleared even when the pager does not exist yet, so a call before onCreateView stops
		// onOpen from selecting the favorites tab later.
		initialTabPending = false;
		if (pager != null && pagerAdapter != null) {
		    // False switches pages without the smooth scroll; the pager check also ensures the tab
		    // buttons exist, since onCreateView creates both.
		    pager.setCurrentItem(position, false);
			selectTabButton(position);
		}
	}

	/**
	 * Builds the alert reminder label: a stored value of -1 gives text 51804, and any other value
	 * is formatted into text 100514 with the duration from
	 * GOAlertManager.getStringAlertTimeBefore.
	 */
	final String getAlertTimeText()
	{
		String text = null;
		final GOTextManager textManager = GOTextManager.from( activity );

		long savedValue = GOAlertManager.from( activity ).getAlertTimeBefore();
		if( savedValue == -1 )
		{
			// Never
			text = textManager.getString( 51804 );
		} else
		{
			String timeText = GOAlertManager.getStringAlertTimeBefore( activity, GOAlertManager.from( activity ).getAlertTimeBefore() );
			text = String.format(Locale.US, textManager.getString( 100514 ), timeText);
		}
		return text;
	}

	final void selectTabButton(int index)
	{
		// Clears both buttons, then selects one; an index other than 0 or 1 finds no button and
		// throws.
		tabBarButtons.get(RightMenuPagerAdapter.FAVORITES_TAB).setSelected(false);
		tabBarButtons.get(RightMenuPagerAdapter.NOTIFICATIONS_TAB).setSelected(false);
		tabBarButtons.get(index).setSelected(true);
	}

	/**
	 * Creates one tab button, records it in tabBarButtons in place of any earlier button for that
	 * position, and returns it for the caller to add; only the two tab positions get a label, and
	 * favorites starts selected.
	 */
	public GCSegmentedViewItem getTabBarButton(int position)
	{
		GCSegmentedViewItem tabBarButton = new GCSegmentedViewItem(getContext());
		String text = "";
		if (position == RightMenuPagerAdapter.FAVORITES_TAB)
		{
			text = GOTextManager.from(getContext()).getString(100501);
			tabBarButton.setText(text);
			tabBarButton.setContentDescription(text);
			tabBarButton.setSelected(true);
		}
		else if (position == RightMenuPagerAdapter.NOTIFICATIONS_TAB)
		{
			text = GOTextManager.from( getContext() ).getString( 106801 );
			tabBarButton.setText(text);
			tabBarButton.setContentDescription(text);
			tabBarButton.setSelected(false);
		}
		tabBarButton.setTextColor(GOColorManager.from(this.getContext()).getColorStateList("barcontainer_text"));
		// The view id carries the pager position; each button gets its own TabClickListener.
		tabBarButton.setId(position);
		tabBarButton.setOnClickListener(new TabClickListener(this));
		tabBarButton.setGravity(Gravity.CENTER);
		tabBarButton.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small_alt));
		tabBarButtons.put(position, tabBarButton);
		return tabBarButton;
	}
}
