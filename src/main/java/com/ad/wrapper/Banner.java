/*
 * Places a banner view and a small close-cross image inside a Substrate container for the current
 * activity, and schedules when banners are requested, shown, hidden and refreshed. All state is
 * static and shared: BehaviorSubjects hold the latest banner view, visibility, promo availability,
 * project type and config, while plain fields hold the container, popup, cross and positions. The
 * static block builds the shared event and lifecycle streams, each cut off by the first
 * ad_disabled signal; init then wires every reaction onto them. makeUp must run for an activity
 * before setView, enableCross or applyVisibility, since those read substrate, bannerCross,
 * hPosition and vPosition.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ssd.events.Event;
import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Dips;
import com.ssd.utils.Logger;
import com.ssd.utils.Substrate;
import com.ssd.utils.Views;
import com.ssd.utils.info.DeviceInfo;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;

/**
 * Every member is static, so the process holds at most one banner container, cross and popup at a
 * time.
 */
public class Banner {
    /**
     * Event names used by this class and exposed to callers for the same events.
     */
    public static final String BANNER_GET = "banner_get";
    public static final String BANNER_LOAD = "banner_load";
    public static final String BANNER_RELOAD = "banner_reload";
    public static final String SET_PARENT_VIEW = "set_parent_view";
    public static final String BANNER_ENABLE = "banner_enable";
    public static final String BANNER_DISABLE = "banner_disable";

    /**
     * Milliseconds; waits for ad_sdk_config_json, delays the first fallback show_banner, and as
     * TIMEOUT / 10 gives the 500 ms wait after a resume.
     */
    private static final int TIMEOUT = 5000;
    /**
     * Milliseconds to wait after a banner_failed before asking for another banner when no promo
     * banner is available.
     */
    private static final int ERROR_TIMEOUT = 15000;
    /**
     * Milliseconds from each banner_shown to the scheduled show_banner; set_banner_refresh_rate
     * can replace it.
     */
    private static final int DEFAULT_REFRESH_RATE = 15000;
    private static final boolean REGLAMENT_DEFAULT_CROSS_POSITION = true;
    private static final String TAG = "Banner";
    private static PopupWindow popupWindow;
    private static int refreshRate = DEFAULT_REFRESH_RATE;
    /**
     * True makes the cross container taller than the banner by half a cross; false sizes it by
     * width and may hide the cross. It is overwritten once from am_project.txt on the first
     * onCreate.
     */
    private static boolean CROSS_POSITION = REGLAMENT_DEFAULT_CROSS_POSITION;
    private static Configuration currentConfiguration;
    private static AdInstance adInstance;
    private static Substrate substrate;
    private static ImageView bannerCross;
    private static RelativeLayout imageViewRL;
    /**
     * Becomes true on the first banner_get, which ends the promo fallback chain in init.
     */
    private static BehaviorSubject<Boolean> hasBannerSdk = BehaviorSubject.create(false);
    private static Observable<Void> adDisabled;
    private static Observable<Activity> onCreate;
    private static Observable<Activity> onResume;
    private static Observable<Activity> onAttachedToWindow;
    private static Observable<Activity> onPause;
    private static Observable<Activity> onDestroy;
    private static Observable<Void> bannerShown;
    private static Observable<Void> showBanner;
    private static Observable<View> bannerLoaded;
    private static Observable<View> promoBannerLoaded;
    private static Observable<View> bannerGet;
    private static Observable<Map> setParentView;
    /**
     * Seeded true, so makeUp treats the project as unity until app_json says otherwise.
     */
    private static BehaviorSubject<Boolean> unity = BehaviorSubject.create(true);
    /**
     * Stays null when no config arrives within TIMEOUT; parseAdSdkConfig then yields no entries.
     */
    private static BehaviorSubject<JSONObject> adSdkConfigJson = BehaviorSubject.create((JSONObject) null);
    /**
     * Seeded with null; subscribers use skip(1) to wait for the first real view.
     */
    private static BehaviorSubject<View> bannerView = BehaviorSubject.create((View) null);
    private static Substrate.HPosition hPosition;
    private static Substrate.VPosition vPosition;
    private static Observable<Boolean> bannerVisible;
    /**
     * Seeded true; streams that react to changes skip this seed.
     */
    private static BehaviorSubject<Boolean> bannerVisibleState = BehaviorSubject.create(true);
    private static BehaviorSubject<Boolean> promoAvailable = BehaviorSubject.create(false);

    static {
        // Only the first app_json counts; a project_type of "unity" gives true and any other value
        // gives false.
        Rx.subscribe("app_json", JSONObject.class)
                .take(1)
                .map(json -> json.optString("project_type"))
                .map(type -> type.equals("unity"))
                .subscribe(isUnity -> unity.onNext(isUnity));
        // If no config arrives within 5000 ms, or the stream fails, a warning is logged and
        // adSdkConfigJson keeps its null seed.
        Rx.subscribe("ad_sdk_config_json", JSONObject.class)
                .take(1)
                .timeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .subscribe(json -> adSdkConfigJson.onNext(json),
                        error -> {
                            Logger.w("Rx", TAG + ": ad_sdk_config.txt not found");
                        });
        // Rebuilds the cross layout after a configuration change, but only once a cross container
        // exists; it uses the activity held by adInstance.
        Rx.subscribe("on_configuration_changed", Configuration.class)
                .subscribe(configuration -> {
                    if (imageViewRL != null) {
                        enableCross(adInstance.currentActivity);
                    }
                });
        // take(1).share() lets a single ad_disabled signal end every stream below that uses
        // takeUntil(adDisabled).
        adDisabled = Rx.subscribeVoid("ad_disabled")
                .take(1)
                .share();
        // share() lets the several subscribers in init use one upstream subscription; onDestroy,
        // bannerGet, setParentView and bannerVisible are not shared, so each subscriber gets its
        // own.
        onCreate = Rx.subscribeToLifecycle("activity_on_create")
                .takeUntil(adDisabled)
                .share();
        onResume = Rx.subscribeToLifecycle("activity_on_resume")
                .takeUntil(adDisabled)
                .share();
        onAttachedToWindow = Rx.subscribeToLifecycle("activity_on_attached_to_window")
                .takeUntil(adDisabled)
                .share();
        onPause = Rx.subscribeToLifecycle("activity_on_pause")
                .takeUntil(adDisabled)
                .share();
        onDestroy = Rx.subscribeToLifecycle("activity_on_destroy")
                .takeUntil(adDisabled);
        bannerShown = Rx.subscribeVoid("banner_shown")
                .takeUntil(adDisabled)
                .share();
        showBanner = Rx.subscribeVoid("show_banner")
                .takeUntil(adDisabled)
                .share();
        bannerLoaded = Rx.subscribe("banner_loaded", View.class)
                .takeUntil(adDisabled)
                .share();
        promoBannerLoaded = Rx.subscribe("promo_banner_loaded", View.class)
                .takeUntil(adDisabled)
                .share();
        bannerGet = Rx.subscribe(BANNER_GET, View.class)
                .takeUntil(adDisabled);
        setParentView = Rx.subscribe(SET_PARENT_VIEW, Map.class)
                .takeUntil(adDisabled);
        bannerVisible = Rx.subscribe("banner_visible", Boolean.class)
                .takeUntil(adDisabled);
    }

    /**
     * Does nothing unless adInstance.enableCross() is true; otherwise detaches the old cross
     * container, builds a new one and adds it to the substrate at the current positions. Needs
     * makeUp and a non-null bannerView first.
     */
    private static void enableCross(Context context) {
        if (adInstance.enableCross()) {
            Views.removeFromParent(imageViewRL);
            setImgParams(context);
            substrate.addView(imageViewRL, hPosition, vPosition);
        }
    }

    /**
     * The cross side is banner height * 3 / 7 in integer pixels: a 320x50 banner gives a 21 px
     * cross and a totalWidth of 341, or 362 when centered.
     */
    private static void setImgParams(Context context) {
        int totalWidth;
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getValue().getLayoutParams();
        String verticalBannerPosition = vPosition.toString();
        String horizontalBannerPosition = hPosition.toString();
        // the cross is 3/7 of the banner height
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(bannerParams.height * 3 / 7, bannerParams.height * 3 / 7);
        totalWidth = bannerParams.width + imgParams.width;
        // The cross goes on the edge facing away from the screen edge: top banners get it at the
        // bottom, others at the top; left and centered banners get it on the right, right banners
        // on the left. Other position pairs add no rules.
        if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("center")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Centered banners count a cross width on both sides.
            totalWidth = bannerParams.width + imgParams.width * 2;
        } else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("center")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            totalWidth = bannerParams.width + imgParams.width * 2;
        } else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("center")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            totalWidth = bannerParams.width + imgParams.width * 2;
        } else if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("left")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("left")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("left")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (verticalBannerPosition.equals("top") && horizontalBannerPosition.equals("right")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (verticalBannerPosition.equals("bottom") && horizontalBannerPosition.equals("right")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (verticalBannerPosition.equals("center") && horizontalBannerPosition.equals("right")) {
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        bannerCross.setLayoutParams(imgParams);
        // Detaches the cross from the previous container first, because a View may have only one
        // parent when it is added again below.
        if (imageViewRL != null) {
            imageViewRL.removeView(bannerCross);
        }
        // A new container per call; enableCross has already removed the old one from the
        // substrate.
        imageViewRL = new RelativeLayout(context);
        RelativeLayout.LayoutParams crossContainerParams;
        // With CROSS_POSITION true, a 320x50 banner gets a 341x60 container (21 / 2 = 10 extra
        // rows); a MATCH_PARENT width is kept as MATCH_PARENT.
        if (CROSS_POSITION) {
            if (bannerParams.width != FrameLayout.LayoutParams.MATCH_PARENT) {
                crossContainerParams = new RelativeLayout.LayoutParams(bannerParams.width + imgParams.width, bannerParams.height + imgParams.height / 2);
            } else {
                crossContainerParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerParams.height + imgParams.height / 2);
            }
        } else {
            // With CROSS_POSITION false the cross is made INVISIBLE when totalWidth reaches the
            // screen width, e.g. 362 px on a 360 px screen.
            crossContainerParams = new RelativeLayout.LayoutParams(totalWidth, bannerParams.height);
            if (totalWidth < DeviceInfo.getScreenWidth(context)) {
                bannerCross.setVisibility(View.VISIBLE);
            } else {
                bannerCross.setVisibility(View.INVISIBLE);
            }
        }
        imageViewRL.setLayoutParams(crossContainerParams);
        imageViewRL.addView(bannerCross);
    }

    /**
     * TOP maps to Gravity.TOP, CENTER to Gravity.CENTER and any other value to Gravity.BOTTOM;
     * used to place the popup.
     */
    private static int gravity() {
        int i = Gravity.BOTTOM;
        switch (vPosition) {
            case TOP:
                i = Gravity.TOP;
                break;
            case CENTER:
                i = Gravity.CENTER;
                break;
        }
        return i;
    }

    /**
     * Each call adds a fresh set of subscriptions, so calling it again would duplicate every
     * reaction below.
     */
    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        // The promo flag latches true on the first promo_banner_available and never returns to
        // false.
        Rx.subscribeVoid("promo_banner_available")
                .take(1)
                .takeUntil(adDisabled)
                .subscribe(__ -> {
                    promoAvailable.onNext(true);
                });
        // Only the first banner_get marks the SDK as present; the view is attached only if it has
        // no parent yet.
        bannerGet
                .take(1)
                .subscribe(view -> {
                    hasBannerSdk.onNext(true);
                    if (view.getParent() == null) {
                        setView(view);
                    }
                });
        // Each map must carry a View under "banner" and an Activity under "activity"; a reload is
        // requested after any attach.
        setParentView
                .subscribe(pair -> {
                    View view = (View) pair.get("banner");
                    if (view.getParent() == null) {
                        setView(view);
                    }
                    Rx.publish(BANNER_RELOAD, "Banner", "Activity", (Activity) pair.get("activity"));
                });
        // Skips the seed, then turns every later visibility value into an enable or disable event.
        bannerVisibleState
                .skip(1)
                .takeUntil(adDisabled)
                .map(isVisible -> isVisible ? BANNER_ENABLE : BANNER_DISABLE)
                .subscribe(eventName -> {
                    Rx.publish(eventName, "Banner");
                });
        // Runs on the first onCreate only; the file is read on an io thread and
        // default_cross_position falls back to true when the key is absent.
        onCreate
                .take(1)
                .concatMap(Banner::getDefaultCrossPositionFromAmProject)
                .doOnNext(Banner::logDefaultCrossPosition)
                .subscribe(Banner::setCrossPosition);
        // Only changed values reach bannerVisibleState, and when banner_visible ends (including
        // via adDisabled) bannerVisibleState completes too.
        bannerVisible.distinctUntilChanged()
                .subscribe(Banner::setBannerVisibleState,
                        error -> error.printStackTrace(),
                        Banner::completeBannerVisibleState);
        // Disable and load events hide the banner and cross as INVISIBLE, keeping their space;
        // banner_shown makes them visible. Nothing applies until a first real banner view has been
        // set.
        Observable.merge(Observable.merge(
                Rx.subscribeVoid(BANNER_DISABLE),
                Rx.subscribeVoid(BANNER_LOAD)
        ).map(Banner::hiddenVisibility), bannerShown.map(Banner::shownVisibility))
                .takeUntil(adDisabled)
                .skipUntil(bannerView.skip(1))
                .subscribe(Banner::applyVisibility);
        // Fallback when no banner SDK answers: the first show_banner is checked 5000 ms later,
        // each later one at once, and promo is requested only while promoAvailable is true. The
        // chain stops once hasBannerSdk becomes true.
        showBanner
                .delay(TIMEOUT, TimeUnit.MILLISECONDS)
                .take(1)
                .concatWith(showBanner)
                .takeUntil(hasBannerSdk.filter(has -> has))
                .filter(__ -> promoAvailable.getValue())
                .subscribe(__ -> {
                    Rx.publish("show_promo_banner", "Banner@HasNotBannerSDK");
                });
        // Failures are ignored while hidden. groupBy on the promo flag plus switchMap means that
        // once promo becomes available, failures request a promo banner at once and any pending
        // delayed retry is dropped; before that, each failure requests show_banner after 15000 ms.
        Rx.subscribeOnComputation("banner_failed", String.class)
                .takeUntil(adDisabled)
                .filter(__ -> bannerVisibleState.getValue())
                .concatMap(Banner::formatEventSender)
                .groupBy(__ -> promoAvailable.getValue())
                .switchMap(go -> go.getKey()
                        ? go.map(sender -> Pair.create("show_promo_banner", "Banner@" + sender))
                        : go.delay(ERROR_TIMEOUT, TimeUnit.MILLISECONDS)
                                .map(sender -> Pair.create("show_banner", "Banner@" + sender)))
                .subscribe(eventError -> {
                    Rx.publish(eventError.first, eventError.second);
                });
        // Each show_banner waits for whichever of a normal or promo banner loads first; a newer
        // show_banner drops the older wait.
        Observable<View> views = showBanner
                .switchMap(__ -> Observable.merge(bannerLoaded, promoBannerLoaded).take(1))
                .share();
        // Stores the new view, then pairs it with the latest resumed activity, so nothing happens
        // before any onResume. The substrate is emptied and refilled with the banner and cross,
        // and the banner size is reported in dips.
        Observable<Activity> newView = views
                .doOnNext(view -> {
                    bannerView.onNext(view);
                })
                .withLatestFrom(onResume, (__, activity) -> activity)
                .doOnNext(activity -> {
                    substrate.removeAllViews();
                    setView(bannerView.getValue());
                    enableCross(activity);
                    RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getValue().getLayoutParams();
                    Rx.publish("banner_height", "Banner", "value", Dips.pixelsToIntDips(bannerParams.height, activity));
                    Rx.publish("banner_width", "Banner", "value", Dips.pixelsToIntDips(bannerParams.width, activity));
                });
        // This subscription is what drives newView; withLatestFrom subscribes to newView first, so
        // each view is laid out before banner_shown is sent, and nothing is sent until one view
        // has been laid out.
        views
                .withLatestFrom(newView, Banner::noValue)
                .subscribe(__ -> {
                    Rx.publish("banner_shown", "Banner");
                });
        // The "value" entry is cast to Integer; a new rate affects the next timer started below,
        // not one already running.
        Rx.subscribe("set_banner_refresh_rate")
                .takeUntil(adDisabled)
                .map(map -> map.get("value"))
                .cast(Integer.class)
                .subscribe(rate -> refreshRate = rate);
        // Each banner_shown restarts the refresh timer, an onPause cancels it, and the request is
        // sent only while visible; at the default rate that is 15 s after each shown banner.
        bannerShown
                .switchMap(__ -> Observable.timer(refreshRate, TimeUnit.MILLISECONDS).takeUntil(onPause))
                .filter(__ -> bannerVisibleState.getValue())
                .subscribe(__ -> {
                    Rx.publish("show_banner", "Banner@Scheduled");
                });
        // Every show_banner turns into a load request for the latest resumed activity; none are
        // made before the first onResume.
        showBanner
                .withLatestFrom(onResume, (__, activity) -> activity)
                .subscribe(Banner::publishBannerLoad);
        // Each created activity re-enables the banner.
        onCreate
                .subscribe(activity -> {
                    Rx.publish(BANNER_ENABLE, "Banner@OnCreate");
                });
        // Teardown on ad_disabled: closes the popup, empties and detaches the substrate, reports a
        // 0x0 banner, clears and completes bannerView and hasBannerSdk, then sends BANNER_DISABLE.
        adDisabled.subscribe(__ -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (substrate != null) {
                substrate.removeAllViews();
                substrate.destroyDrawingCache();
                Views.removeFromParent(substrate);
            }
            Rx.publish("banner_height", "Banner", "value", 0);
            Rx.publish("banner_width", "Banner", "value", 0);
            bannerView.onNext(null);
            bannerView.onCompleted();
            hasBannerSdk.onCompleted();
            Rx.publish(BANNER_DISABLE, "Banner");
        });

        // unity starts true, so makeUp runs on each onCreate right away. It runs again for the
        // latest activity only if app_json later reports a non-unity project.
        Observable.combineLatest(unity.distinctUntilChanged(), onCreate, (isUnity, activity) -> activity)
                .subscribe(Banner::makeUp, Throwable::printStackTrace);
        // Three triggers for show_banner: the window being attached, the same activity resuming
        // after a pause, and the banner becoming visible again with a resumed activity.
        Observable.merge(
                onAttachedToWindow.map(activity -> Pair.create(activity, "OnAttached")),
                onPause
                        .flatMap(ap -> {
                            // For each pause, waits for that same activity to resume, unless it is
                            // destroyed first, and acts on the first such resume only.
                            return onResume
                                    .takeUntil(
                                            onDestroy
                                                    .filter(ad -> ad == ap)
                                    )
                                    .filter(ar -> {
                                        return ar == ap;
                                    })
                                    // activities resumed with a different context need a fresh substrate
                                    .groupBy(ar -> {
                                        // ar is always the paused activity here, so the key is
                                        // false when makeUp has since built the substrate for
                                        // another activity.
                                        return ar == substrate.getContext();
                                    })
                                    .concatMap(group -> {
                                        return group.getKey()
                                                ? group
                                                : group.doOnNext(activity -> {
                                            makeUp(activity);
                                        });
                                    })
                                    .take(1)
                                    .delay(TIMEOUT / 10, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map(activity -> {
                                        return Pair.create(activity, "Pause|Resume");
                                    });
                        }),
                bannerVisibleState
                        .skip(1)
                        .filter(isVisible -> isVisible)
                        .withLatestFrom(onResume, (__, activity) -> activity)
                        .map(activity -> Pair.create(activity, "Visible"))
        )
                .filter(pair -> bannerVisibleState.getValue())
                .doOnNext(pair -> {
                    // In unity mode the popup is shown over the activity's decor view at gravity()
                    // if not already open; popupWindow must come from a unity-mode makeUp.
                    if (unity.getValue() && !popupWindow.isShowing()) {
                        popupWindow.getContentView().setSystemUiVisibility(pair.first.getWindow().getAttributes().flags);
                        popupWindow.showAtLocation(pair.first.getWindow().getDecorView().getRootView(), gravity(), 0, 0);
                    }
                })
                .concatMap(pair ->
                        parseAdSdkConfig("excluded_classes", pair.first)
                                .isEmpty()
                                .concatMap(isEmpty -> isEmpty ? Observable.just(pair) : Observable.empty())
                )
                .subscribe(pair -> {
                            Rx.publish("show_banner", "Banner@" + pair.second);
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        });

        // Closes the popup on any pause or when the banner is hidden; the chain ends once app_json
        // reports a non-unity project.
        onPause
                .map(activity -> null)
                .mergeWith(bannerVisibleState.filter(isVisible -> !isVisible))
                .takeUntil(unity.filter(isUnity -> !isUnity))
                .filter(__ -> popupWindow.isShowing())
                .subscribe(__ -> {
                            popupWindow.dismiss();
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        });
    }

    /**
     * INVISIBLE rather than GONE, so the layout keeps the banner's space.
     */
    static Integer hiddenVisibility(Void ignored) {
        return View.INVISIBLE;
    }

    static Integer shownVisibility(Void ignored) {
        return View.VISIBLE;
    }

    /**
     * Needs bannerCross from makeUp and a non-null bannerView; the skipUntil in init keeps it from
     * running before the first view.
     */
    static void applyVisibility(Integer visibility) {
        bannerCross.setVisibility(visibility);
        bannerView.getValue().setVisibility(visibility);
    }

    /**
     * Combiner whose result is ignored; only the timing of the emission matters.
     */
    static Object noValue(View view, Activity activity) {
        return null;
    }

    static void publishBannerLoad(Activity activity) {
        Rx.publish(BANNER_LOAD, "Banner", "Activity", activity);
    }

    /**
     * Emits each entry of the config array under key whose "name" equals the activity's full class
     * name, e.g. {"name":"a.b.MainActivity"}. A null config, a missing array or any error gives an
     * empty result.
     */
    private static Observable<JSONObject> parseAdSdkConfig(String key, Activity activity) {
        return Observable
                .just(adSdkConfigJson.getValue())
                .filter(json -> json != null)
                .map(json -> json.optJSONArray(key))
                .filter(Banner::hasJsonArray)
                .flatMap(array -> Observable.range(0, array.length()).map(array::optJSONObject))
                .filter(json -> json.optString("name") != null && json.optString("name").equals(activity.getClass().getName()))
                .onErrorResumeNext(Observable.empty());
    }

    static Boolean hasJsonArray(JSONArray array) {
        return array != null;
    }

    /**
     * Uses the x and y of a matching included_classes entry's banner_position; with no match it
     * falls back to AdInstance's default positions. Every source here is synchronous, so the
     * positions are set before makeUp continues.
     */
    private static Observable<Pair<Substrate.HPosition, Substrate.VPosition>> getBannerPosition(Activity activity) {
        return parseAdSdkConfig("included_classes", activity)
                .map(Banner::optBannerPosition)
                .filter(json -> json != null)
                .concatMap(json ->
                        Observable
                                .zip(
                                        Observable.just(json.optString("x")).filter(x -> x != null).map(Substrate.HPosition::detectPosition),
                                        Observable.just(json.optString("y")).filter(y -> y != null).map(Substrate.VPosition::detectPosition),
                                        Pair::create)
                )
                .defaultIfEmpty(Pair
                        .create(Substrate.HPosition
                                        .detectPosition(AdInstance.getInstance(activity).horizontalBannerPosition()),
                                Substrate.VPosition
                                        .detectPosition(AdInstance.getInstance(activity).verticalBannerPosition())
                        )
                );
    }

    /**
     * Returns null when the entry has no banner_position object, which the caller filters out.
     */
    static JSONObject optBannerPosition(JSONObject json) {
        return json.optJSONObject("banner_position");
    }

    /**
     * Replaces adInstance, the positions, the substrate and the cross for this activity; earlier
     * containers are not reused.
     */
    static void makeUp(Activity activity) {
        adInstance = AdInstance.getInstance(activity);
        getBannerPosition(activity)
                .subscribe(pair -> {
                    hPosition = pair.first;
                    vPosition = pair.second;
                });
        substrate = new Substrate(activity);
        Views.removeFromParent(substrate);
        if (unity.getValue()) {
            // popup is sized for the banner plus room for the cross
            float crossSize = (DeviceInfo.isTablet(activity) ? 90 : 50) * 3 / 7;
            // Integer math first: a phone gives 50 * 3 / 7 = 21, so the popup is 341 x 60.5 dips;
            // a tablet gives 38, so 766 x 109 dips.
            int widthWorkaround = Dips.dipsToIntPixels(crossSize + (DeviceInfo.isTablet(activity) ? 728 : 320), activity);
            int heightWorkaround = Dips.dipsToIntPixels(crossSize / 2.f + (DeviceInfo.isTablet(activity) ? 90 : 50), activity);
            popupWindow = new PopupWindow(widthWorkaround, heightWorkaround);
            // A transparent background for the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setContentView(substrate);
        } else {
            // Outside unity the substrate is added straight into the activity's content.
            activity.addContentView(substrate, substrate.generateDefaultLayoutParams());
        }
        // A new cross per activity; a click logs, sends cross_clicked and calls
        // Event.showInnerInApp.
        bannerCross = new ImageView(activity);
        bannerCross.setImageDrawable(loadDrawableFromAssets(activity, "cross.png"));
        bannerCross.setOnClickListener(__ -> {
            Logger.i(Banner.TAG, "Cross clicked");
            Rx.publish("cross_clicked", Banner.TAG);
            Event.showInnerInApp();
        });
    }

    /**
     * Returns null on any failure, such as a missing asset, leaving the cross image empty; the
     * stream is closed whenever it was opened.
     */
    private static Drawable loadDrawableFromAssets(Context context, String drawableName) {
        Drawable drawable = null;
        InputStream stream = null;
        try {
            stream = context.getAssets().open(drawableName);
            drawable = Drawable.createFromStream(stream, null);
        } catch (Exception e) {

        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {

                }
            }
        }
        return drawable;
    }

    /**
     * Requires makeUp to have set substrate and both positions.
     */
    private static void setView(View view) {
        Views.removeFromParent(view);
        substrate.addView(view, hPosition, vPosition);
    }

    /**
     * Reads on an io thread; a missing file or bad JSON ends the stream with an error instead of a
     * value.
     */
    static Observable<Boolean> getDefaultCrossPositionFromAmProject(Activity activity) {
        return Observable
                .fromCallable(() -> AssetsUtils.getAllFileData(activity, "am_project.txt"))
                .concatMap(data -> Observable.fromCallable(() -> new JSONObject(data)))
                .map(json -> json.optBoolean("default_cross_position", REGLAMENT_DEFAULT_CROSS_POSITION))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Splits on "_" and capitalizes each part: "load_failed" becomes "LoadFailed". An empty part,
     * as in "a__b" or "", makes capitalizeString throw, and the original name is returned instead.
     */
    static Observable<String> formatEventSender(String eventName) {
        return Observable
                .fromCallable(() -> eventName.split("_"))
                .concatMap(strings ->
                        Observable.range(0, strings.length)
                                .map(i -> strings[i]))
                .map(Banner::capitalizeString)
                .collect(StringBuilder::new, StringBuilder::append)
                .map(StringBuilder::toString)
                .onErrorReturn(throwable -> eventName);
    }

    /**
     * Throws on an empty string, which formatEventSender turns into its fallback.
     */
    private static String capitalizeString(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    static void logDefaultCrossPosition(Boolean isDefault) {
        Logger.i("Banner", "default cross position: " + isDefault);
    }

    /**
     * Only affects containers built by later setImgParams calls.
     */
    static void setCrossPosition(Boolean crossPosition) {
        CROSS_POSITION = crossPosition;
    }

    static void setBannerVisibleState(Boolean isVisible) {
        bannerVisibleState.onNext(isVisible);
    }

    static void completeBannerVisibleState() {
        bannerVisibleState.onCompleted();
    }
}
