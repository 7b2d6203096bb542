/*
 * Holds one of three unrelated field layouts, chosen by constructor: device and SIM details read
 * from a Context, a broadcast's Context, Intent and PendingResult, or six int arrays of drawable
 * ids. The id arrays drive getTintList, which maps a drawable resource id to the ColorStateList
 * used to tint it, building some lists from theme attributes through createColorStateList and
 * loading others from color resources. setTintFilter applies a colour and mode as a colour filter,
 * close unregisters from a media browser connection and finishes the pending broadcast, and
 * getInstance keeps one shared device-info instance. Each method reads the fields in the layout it
 * expects, so it must be called on an instance built by the matching constructor.
 */
package app.drawable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.media.b_2;
import android.support.v4.media.c_2;
import android.support.v4.media.d_2;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.widget.c1_2;
import androidx.appcompat.widget.p2_2;
import androidx.appcompat.widget.u1_2;
import androidx.appcompat.widget.x_2;

import appcompat.AttrIds;
import appcompat.ColorIds;
import appcompat.DrawableIds;
import callbacks.CallbackAdapter;
import content.ContextHelper;
import graphics.ColorBlend;
import mediabrowser.BinderRequester;

public final class DrawableManager {
    /**
     * Written once under the class lock in getInstance; volatile so the unlocked read at the
     * return sees the fully constructed object.
     */
    public static volatile DrawableManager instance;
    /**
     * The Object-typed fields change meaning per constructor; for example mcc is a String SIM
     * code, a PendingResult, or an int[] of drawable ids.
     */
    public final Object language;
    public Object release;
    public final Object model;
    public final Object incremental;
    public Object mcc;
    public Object mnc;

    /**
     * Sets mcc and mnc to empty strings first so they stay empty when there is no ready SIM or the
     * operator code is too short.
     */
    public DrawableManager(Context context) {
        this.mcc = "";
        this.mnc = "";
        // Every final field is assigned before the SIM check, because the early return below would
        // otherwise leave one unset, which Java rejects.
        this.language = context.getResources().getConfiguration().locale.getLanguage();
        this.release = Build.VERSION.RELEASE;
        this.model = Build.MODEL;
        this.incremental = Build.VERSION.INCREMENTAL;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // 5 is TelephonyManager.SIM_STATE_READY
        if (telephonyManager != null && telephonyManager.getSimState() == 5) {
            String simOperator = telephonyManager.getSimOperator();
            // An operator code needs at least its three-character country part; a null or shorter
            // value returns with mcc and mnc still empty.
            if (simOperator == null || simOperator.length() < 3) {
                return;
            }
            // The first three characters become mcc and the rest mnc, so an operator string
            // "12345" gives mcc "123" and mnc "45".
            this.mcc = simOperator.substring(0, 3);
            this.mnc = simOperator.substring(3);
        }
    }

    /**
     * Layout used by close: language holds a d_2 built around a CallbackAdapter that is given this
     * instance, model the Context, incremental the Intent, and mcc the PendingResult that close
     * finishes.
     */
    public DrawableManager(Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        CallbackAdapter callbackAdapter = new CallbackAdapter(1, this);
        this.language = new d_2(callbackAdapter);
        this.model = context;
        this.incremental = intent;
        this.mcc = pendingResult;
    }

    /**
     * Each array groups drawable ids that get the same tint; getTintList checks membership in
     * release, mcc and mnc.
     */
    public DrawableManager() {
        this.language = new int[]{DrawableIds.abc_textfield_search_default_mtrl_alpha, DrawableIds.abc_textfield_default_mtrl_alpha, DrawableIds.abc_ab_share_pack_mtrl_alpha};
        this.release = new int[]{DrawableIds.abc_ic_commit_search_api_mtrl_alpha, DrawableIds.abc_seekbar_tick_mark_material, DrawableIds.abc_ic_menu_share_mtrl_alpha, DrawableIds.abc_ic_menu_copy_mtrl_am_alpha, DrawableIds.abc_ic_menu_cut_mtrl_alpha, DrawableIds.abc_ic_menu_selectall_mtrl_alpha, DrawableIds.abc_ic_menu_paste_mtrl_am_alpha};
        this.model = new int[]{DrawableIds.abc_textfield_activated_mtrl_alpha, DrawableIds.abc_textfield_search_activated_mtrl_alpha, DrawableIds.abc_cab_background_top_mtrl_alpha, DrawableIds.abc_text_cursor_material, DrawableIds.abc_text_select_handle_left_mtrl_dark, DrawableIds.abc_text_select_handle_middle_mtrl_dark, DrawableIds.abc_text_select_handle_right_mtrl_dark, DrawableIds.abc_text_select_handle_left_mtrl_light, DrawableIds.abc_text_select_handle_middle_mtrl_light, DrawableIds.abc_text_select_handle_right_mtrl_light};
        this.incremental = new int[]{DrawableIds.abc_popup_background_mtrl_mult, DrawableIds.abc_cab_background_internal_bg, DrawableIds.abc_menu_hardkey_panel_mtrl_mult};
        this.mcc = new int[]{DrawableIds.abc_tab_indicator_material, DrawableIds.abc_textfield_search_material};
        this.mnc = new int[]{DrawableIds.abc_btn_check_material, DrawableIds.abc_btn_radio_material, DrawableIds.abc_btn_check_material_anim, DrawableIds.abc_btn_radio_material_anim};
    }

    /**
     * Linear scan that returns on the first match; an empty array gives false.
     */
    public static boolean contains(int[] values, int value) {
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a four-entry list pairing each state in order with a colour: the first from the
     * colorButtonNormal attribute, the next two from ColorBlend.composite(highlight, baseColor),
     * and the last baseColor itself. ColorStateList uses the first state that matches, so this
     * order decides which colour wins when a view is in several of these states.
     */
    public static ColorStateList createColorStateList(Context context, int baseColor) {
        int[] colors = new int[4];
        int highlight = p2_2.c(context, AttrIds.colorControlHighlight);
        colors[0] = p2_2.b(context, AttrIds.colorButtonNormal);
        int[][] states = new int[4][];
        states[0] = p2_2.b;
        states[1] = p2_2.d;
        colors[1] = ColorBlend.composite(highlight, baseColor);
        states[2] = p2_2.c;
        colors[2] = ColorBlend.composite(highlight, baseColor);
        states[3] = p2_2.f;
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    /**
     * Lazily creates the shared instance from the first Context passed; later calls return that
     * instance and ignore their argument.
     */
    public static DrawableManager getInstance(Context context) {
        synchronized (DrawableManager.class) {
            if (instance == null) {
                instance = new DrawableManager(context);
            }
        }
        return instance;
    }

    /**
     * When c1_2.a returns true, the filter goes on the drawable returned by mutate() rather than
     * the one passed in; a null mode falls back to x_2.b.
     */
    public static void setTintFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (c1_2.a(drawable)) {
            drawable = drawable.mutate();
        }
        if (mode == null) {
            mode = x_2.b;
        }
        PorterDuff.Mode defaultMode = x_2.b;
        PorterDuffColorFilter filter;
        // The filter lookup runs while holding the x_2 class lock.
        synchronized (x_2.class) {
            filter = u1_2.g(color, mode);
        }
        drawable.setColorFilter(filter);
    }

    /**
     * Needs mnc to hold a c_2 and mcc the PendingResult set by the three-argument constructor.
     */
    public void close() {
        b_2 browserImpl = ((c_2) this.mnc).a;
        BinderRequester requester = browserImpl.f;
        // The unregister request is sent only when both the requester and the client messenger
        // exist.
        if (requester != null) {
            Messenger messenger = browserImpl.g;
            if (messenger != null) {
                try {
                    // request 7 unregisters the client messenger
                    requester.sendRequest(7, null, messenger);
                } catch (RemoteException e) {
                    // A remote failure is only logged, so the disconnect and finish below still
                    // run.
                    Log.i("MediaBrowserCompat", "Remote error unregistering client messenger.");
                }
            }
        }
        // Disconnects whether or not anything was unregistered, then finishes the pending
        // broadcast result last.
        browserImpl.b.disconnect();
        ((BroadcastReceiver.PendingResult) this.mcc).finish();
    }

    /**
     * Tests resId against single ids first, then against the release, mcc and mnc arrays,
     * returning null when nothing matches; those fields must hold int[] values, as the no-argument
     * constructor sets them.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == DrawableIds.abc_edit_text_material) {
            int colorRes = ColorIds.abc_tint_edittext;
            Object lock = ContextHelper.lock;
            return context.getColorStateList(colorRes);
        }
        if (resId == DrawableIds.abc_switch_track_mtrl_alpha) {
            int colorRes = ColorIds.abc_tint_switch_track;
            Object lock = ContextHelper.lock;
            return context.getColorStateList(colorRes);
        }
        // When the thumb attribute resolves to a stateful list, its colour for states[0] (0 if it
        // has none) and its default colour are used; otherwise both come from the attribute
        // through p2_2.b and p2_2.c. The middle entry is colorControlActivated either way.
        if (resId == DrawableIds.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            int thumbAttr = AttrIds.colorSwitchThumbNormal;
            ColorStateList thumbColors = p2_2.d(context, thumbAttr);
            if (thumbColors != null && thumbColors.isStateful()) {
                states[0] = p2_2.b;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = p2_2.e;
                colors[1] = p2_2.c(context, AttrIds.colorControlActivated);
                states[2] = p2_2.f;
                colors[2] = thumbColors.getDefaultColor();
            } else {
                states[0] = p2_2.b;
                colors[0] = p2_2.b(context, thumbAttr);
                states[1] = p2_2.e;
                colors[1] = p2_2.c(context, AttrIds.colorControlActivated);
                states[2] = p2_2.f;
                colors[2] = p2_2.c(context, thumbAttr);
            }
            return new ColorStateList(states, colors);
        }
        if (resId == DrawableIds.abc_btn_default_mtrl_shape) {
            return createColorStateList(context, p2_2.c(context, AttrIds.colorButtonNormal));
        }
        // A base of 0 is fully transparent in ARGB, so the final state's colour here is
        // transparent.
        if (resId == DrawableIds.abc_btn_borderless_material) {
            return createColorStateList(context, 0);
        }
        if (resId == DrawableIds.abc_btn_colored_material) {
            return createColorStateList(context, p2_2.c(context, AttrIds.colorAccent));
        }
        // Both spinner ids skip this block and fall through to the spinner tint list at the end of
        // the method.
        if (resId != DrawableIds.abc_spinner_mtrl_am_alpha && resId != DrawableIds.abc_spinner_textfield_background_material) {
            // Ids in release, seven of them, get the theme's colorControlNormal list unchanged.
            if (contains((int[]) this.release, resId)) {
                return p2_2.d(context, AttrIds.colorControlNormal);
            }
            if (contains((int[]) this.mcc, resId)) {
                int colorRes = ColorIds.abc_tint_default;
                Object lock = ContextHelper.lock;
                return context.getColorStateList(colorRes);
            }
            if (contains((int[]) this.mnc, resId)) {
                int colorRes = ColorIds.abc_tint_btn_checkable;
                Object lock = ContextHelper.lock;
                return context.getColorStateList(colorRes);
            }
            if (resId == DrawableIds.abc_seekbar_thumb_material) {
                int colorRes = ColorIds.abc_tint_seek_thumb;
                Object lock = ContextHelper.lock;
                return context.getColorStateList(colorRes);
            }
            // null tells the caller this id has no tint list here.
            return null;
        }
        int colorRes = ColorIds.abc_tint_spinner;
        Object lock = ContextHelper.lock;
        return context.getColorStateList(colorRes);
    }
}
