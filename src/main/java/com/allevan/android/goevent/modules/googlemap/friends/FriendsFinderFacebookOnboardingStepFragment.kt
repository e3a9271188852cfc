/*
 * Shows the Facebook login step of the friends-finder onboarding. At construction it reads the
 * manager's Facebook status and registers itself as a FriendsFinderManager listener, and onDetach
 * removes it again. When told the Facebook session has opened, with or without the friends
 * permission, it asks the parent onboarding fragment for the next stage. A user who connects gets
 * favorite sharing enabled through GOAccountManager, and the negative button dismisses the whole
 * onboarding. Each call to the parent casts it to FriendsFinderOnboardingFragment, so the step
 * only works hosted there.
 */
package com.allevan.android.goevent.modules.googlemap.friends

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment

class FriendsFinderFacebookOnboardingStepFragment :
    FacebookOnboardingStepFragment(),
    FriendsFinderManager.FriendFinderManagerListener,
    GOFacebook.FacebookUserListener {

    private val facebookFriendsFinderStatus: FriendsFinderManager.FacebookFriendsFinderStatus

    init {
        // The init block runs in the constructor, before the fragment is attached, so
        // parentFragment is null here and from receives a null context.
        facebookFriendsFinderStatus = FriendsFinderManager.from(parentFragment?.context).getFacebookFriendsFinderStatus()

        FriendsFinderManager.from(parentFragment?.context).addListener(this)
    }


    /*
     *
     * LIFE
     *
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val guideline = view?.findViewById<Guideline>(R.id.onboarding_guideline)
        // If the guideline is missing, casting null to the non-null params type throws; on success
        // guideline is smart-cast non-null for the assignment below.
        val layoutParams = guideline?.layoutParams as ConstraintLayout.LayoutParams
        // This makes a horizontal guide at 10% of the parent height, e.g. 200 px down on a 2000 px
        // tall layout.
        layoutParams.guidePercent = 0.1f
        layoutParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
        // The changed values take effect only once the params are reassigned.
        guideline.layoutParams = layoutParams

        return view

    }

    public override fun onDetach() {
        super.onDetach()
        // Removes the listener that the init block added, found again by the parent's context.
        FriendsFinderManager.from(parentFragment?.context).removeListener(this)
    }


    /*
     *
     * STEP
     *
     */
    public override fun getMetricsViewName(): String {
        return "/friend_finder_facebook_login"
    }


    /*
     *
     * BUTTONS
     *
     */
    public override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()

        (parentFragment as FriendsFinderOnboardingFragment).dismissOnboarding()
    }


    /*
     *
     * FACEBOOK USER
     *
     */
    public override fun onUserConnected(context: Context) {
        GOAccountManager.from(context).enableFavoriteSharing(true, true)
    }

    override fun onUserDisconnected(context: Context) {

    }

    public override fun onFacebookUserFriendPermissionChanged(facebookFriendsFinderStatus: FriendsFinderManager.FacebookFriendsFinderStatus) {
        // Only the two opened states advance; any other status leaves this step on screen.
        if (facebookFriendsFinderStatus == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION ||
            facebookFriendsFinderStatus == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION) {
            (parentFragment as FriendsFinderOnboardingFragment).nextStage()
        }
    }

    public override fun onUserNotConnected(context: Context) {

    }

    /*
    *
    * FRIENDFINDERLISTENER
    *
    */
    public override fun onFriendsListUpdated(friends: MutableList<Friend>) {

    }

    public override fun onFriendsListUpdateError(errorCode: Int) {

    }

    public override fun onLocationProviderChanged() {

    }
}
