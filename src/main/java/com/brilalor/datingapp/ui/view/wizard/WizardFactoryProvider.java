/*
 * Picks which wizard pages to show from the controls. Tutorial pages only are shown when sign-in
 * pages are off, only the logo page for a logged-in user, and otherwise every page in enum order.
 * Each choice builds a PageListPageFactory once and caches it in a static field, so later calls
 * return the same factory, holding the controls passed the first time, whatever controls are
 * passed now. The enum creates the view for each entry. The list factory assigns positions and
 * hands the controls and the animation listener to pages that accept them.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.content.Context;

import com.brilalor.datingapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WizardFactoryProvider {
    /**
     * Static caches, one per page set, filled lazily without synchronization and kept for the life
     * of the process.
     */
    private static WizardPageFactory sAllPagesFactory, sWelcomePageOnlyFactory, sTutorialPagesOnlyFactory;

    public static WizardPageFactory getFactory(WizardPagerControls controls) {
        // shouldShowSignInPages false gives the tutorial set; true while logged in gives the logo
        // only; true while logged out gives all six pages.
        boolean signIn = controls.shouldShowSignInPages();
        return !signIn ? tutorialPagesFactory(controls)
                : (controls.isUserLoggedIn() ? welcomePageFactory(controls)
                : allPagesFactory(controls));
    }

    private static WizardPageFactory allPagesFactory(WizardPagerControls controls) {
        if (sAllPagesFactory != null) {
            return sAllPagesFactory;
        }
        // Declaration order becomes page order: LOGO, the four tutorial pages, then GET_STARTED.
        final List<AllPages> allPagesList = Arrays.asList(AllPages.values());
        sAllPagesFactory = new PageListPageFactory(allPagesList, controls);
        return sAllPagesFactory;
    }

    private static WizardPageFactory welcomePageFactory(WizardPagerControls controls) {
        if (sWelcomePageOnlyFactory == null) {
            // A single-entry list, so the pager shows one page at position 0.
            final List<AllPages> welcomePages = Collections.singletonList(AllPages.LOGO);
            sWelcomePageOnlyFactory = new PageListPageFactory(welcomePages, controls);
        }
        return sWelcomePageOnlyFactory;
    }

    private static WizardPageFactory tutorialPagesFactory(WizardPagerControls controls) {
        if (sTutorialPagesOnlyFactory != null) {
            return sTutorialPagesOnlyFactory;
        }
        // The filter keeps FIND_FRIENDS, PASTE_ID, START_CHAT and POST_MESSAGE, four of the six
        // entries.
        final AllPages[] allPages = AllPages.values();
        final List<AllPages> tutorialPages = new ArrayList<>(allPages.length);
        for (AllPages page : allPages) {
            if (page.isIncludedInTutorial()) {
                tutorialPages.add(page);
            }
        }
        sTutorialPagesOnlyFactory = new PageListPageFactory(tutorialPages, controls);
        return sTutorialPagesOnlyFactory;
    }

    /**
     * Each constant builds its own page view, and the two sign-in pages override the default
     * tutorial membership.
     */
    enum AllPages {
        LOGO {
            @Override
            public PageWithPosition createPage(Context context) {
                return new SignInPageView(context, SignInPageView.PAGE_LAYOUT_LOGO);
            }

            @Override
            public boolean isIncludedInTutorial() {
                //Logo is not included in tutorial.
                return false;
            }
        },
        FIND_FRIENDS {
            @Override
            public PageWithPosition createPage(Context context) {
                return new ImageTutorialPageView(context,
                        R.string.tutorial_friends_title,
                        R.string.tutorial_friends_subtitle,
                        R.drawable.tutorial_friends);
            }
        },
        PASTE_ID {
            @Override
            public PageWithPosition createPage(Context context) {
                return new ImageTutorialPageView(context,
                        R.string.tutorial_pasteid_title,
                        R.string.tutorial_pasteid_subtitle,
                        R.drawable.tutorial_pasteid);
            }
        },
        START_CHAT {
            @Override
            public PageWithPosition createPage(Context context) {
                return new ImageTutorialPageView(context,
                        R.string.tutorial_chat_title,
                        R.string.tutorial_chat_subtitle,
                        R.drawable.tutorial_chat);
            }
        },
        POST_MESSAGE {
            @Override
            public PageWithPosition createPage(Context context) {
                return new ImageTutorialPageView(context,
                        R.string.tutorial_message_title,
                        R.string.tutorial_message_subtitle,
                        R.drawable.tutorial_message);
            }
        },
        GET_STARTED {
            @Override
            public PageWithPosition createPage(Context context) {
                return new SignInPageView(context, SignInPageView.PAGE_LAYOUT_GET_STARTED);
            }

            @Override
            public boolean isIncludedInTutorial() {
                //Get Started (signin) page is not included in tutorial.
                return false;
            }
        };

        public boolean isIncludedInTutorial() {
            //All pages except Logo and get started page are included in tutorial.
            return true;
        }

        /**
         * Each call returns a new view; the caller assigns its position.
         */
        public abstract PageWithPosition createPage(Context ctx);
    }

    /**
     * Maps a pager position to its enum entry; the list and the controls are fixed at
     * construction.
     */
    static class PageListPageFactory implements WizardPageFactory {
        private final List<AllPages> mItems;
        private final WizardPagerControls mPagerControls;

        public PageListPageFactory(List<AllPages> items, WizardPagerControls pagerControls) {
            mItems = items;
            mPagerControls = pagerControls;
        }

        @Override
        public WizardPagerControls getWizardPagerControls() {
            return mPagerControls;
        }

        @Override
        public int getPageCount() {
            return mItems.size();
        }

        @Override
        public WizardPage createPage(Context context, int position) {
            // Positions outside 0 to getPageCount()-1 make List.get throw.
            final PageWithPosition page = mItems.get(position).createPage(context);
            // Position is set right after creation; for example, GET_STARTED gets 5 in the full
            // list.
            page.setPosition(position);
            return page;
        }

        @Override
        public void setWizardPagerControlsOn(WizardPage page) {
            // Tutorial image pages do not implement ControlsAwarePage and are skipped here.
            if (page instanceof ControlsAwarePage) {
                ((ControlsAwarePage) page).setWizardPagerControls(mPagerControls);
            }
        }

        @Override
        public void setPageAnimationListenerOn(WizardPage page, WizardPageAnimationListener animationListener) {
            // Only SignInPageView implements AnimatedPage among the enum's pages, so tutorial
            // pages get no listener.
            if (page instanceof AnimatedPage) {
                ((AnimatedPage) page).setPageAnimationListener(animationListener);
            }
        }
    }
}
