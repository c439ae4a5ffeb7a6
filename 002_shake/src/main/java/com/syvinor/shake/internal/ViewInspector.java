/*
 * Static view helpers that label and locate views. describeView returns the first non-empty label
 * together with its PropertyType, and isVisibleOnScreen combines isShown, an on-screen rect test
 * and an opaque-cover test. The cover test walks getDescendants of the root, treats a later
 * position in that pre-order list as lying above the view, and checks each candidate with
 * containsView and hasSameIdView.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvinor.shake.internal.domain.models.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewInspector {

    // Describes a view by its resource ID name, content description, text or hint, whichever is first non-empty
    public static Pair<TouchEvent.PropertyType, String> describeView(View view) {
        String description = null;
        TouchEvent.PropertyType propertyType = TouchEvent.PropertyType.NONE;

        // Resources throws for an ID without an entry name; catching it leaves description null,
        // so the fallbacks below run.
        if (view.getId() != View.NO_ID) {
            try {
                Resources res = view.getResources();
                description = res.getResourceEntryName(view.getId());

                propertyType = resolvePropertyType(description, TouchEvent.PropertyType.ID);
            } catch (Exception ignored) {
            }
        }

        // A null content description counts as empty, which gives NONE with an empty description
        // unless a later step finds text.
        if (StringUtils.isNullOrEmpty(description)) {
            description = (view.getContentDescription() != null)
                    ? view.getContentDescription().toString()
                    : "";
            propertyType = resolvePropertyType(description, TouchEvent.PropertyType.CONTENT_DESCRIPTION);
        }

        // EditText extends TextView, so an EditText's own text is tried first and its hint only
        // when that text is empty.
        if (StringUtils.isNullOrEmpty(description) && view instanceof TextView) {
            TextView textView = (TextView) view;
            description = textView.getText().toString();
            propertyType = resolvePropertyType(description, TouchEvent.PropertyType.TEXT);

            if (StringUtils.isNullOrEmpty(description) && view instanceof EditText) {
                description = (textView.getHint() != null)
                        ? textView.getHint().toString()
                        : "";
                propertyType = resolvePropertyType(description, TouchEvent.PropertyType.HINT);
            }
        }
        return new Pair<>(propertyType, description);
    }

    private static TouchEvent.PropertyType resolvePropertyType(String description,
                                                               TouchEvent.PropertyType candidateType) {
        // Keeps type and text consistent: any null or empty description becomes NONE, whatever
        // source was tried.
        return StringUtils.isNullOrEmpty(description) ?
                TouchEvent.PropertyType.NONE
                : candidateType;
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the pixels-per-dp scale, so at 480 dpi, 10 dp gives 30 px.
        return dp * (displayMetrics.densityDpi / 160f);
    }

    public static boolean isVisibleOnScreen(View view) {
        if (view == null) {
            return false;
        }

        return view.isShown()
                && ViewInspector.isVisibleInWindow(view)
                && !isCoveredByOpaqueView(view);
    }

    /**
     * Depth-first pre-order: each child comes before its own descendants, in child index order,
     * and the given view itself is left out; a non-group or null view gives an empty list.
     */
    public static List<View> getDescendants(View view) {
        if (view == null) {
            return new ArrayList<>();
        }
        if (!(view instanceof ViewGroup)) {
            return new ArrayList<>();
        }

        ViewGroup parentView = (ViewGroup) view;
        List<View> result = new ArrayList<>();

        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            result.add(child);
            result.addAll(getDescendants(child));
        }

        return result;
    }

    public static boolean isCoveredByOpaqueView(View view) {
        // A cover must come later in this list than the view, visibly enclose the view's rect,
        // have alpha exactly 1 and a background, and must not contain a view with the view's ID.
        List<View> descendants = getDescendants(view.getRootView());

        for (View potentialCover : descendants) {
            int potentialCoverIndex = descendants.indexOf(potentialCover);
            int viewIndex = descendants.indexOf(view);

            // Check if view exists in potentialCover by id
            boolean sameIdView = hasSameIdView(potentialCover, view);

            if (!sameIdView
                    && ViewInspector.containsView(potentialCover, view)
                    && potentialCoverIndex > viewIndex
                    && potentialCover.getAlpha() == 1
                    && potentialCover.getBackground() != null) {
                return true;
            }
        }

        return false;
    }

    // Checks whether the view's visible rect intersects the screen bounds.
    public static boolean isVisibleInWindow(View view) {
        Rect viewRect = new Rect();
        // The rect is in screen coordinates; the boolean result of getGlobalVisibleRect is not
        // used.
        view.getGlobalVisibleRect(viewRect);

        // Uses the system display metrics rather than the view's own context, so the bounds are
        // the full display size.
        Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        Rect screenRect = new Rect(0, 0, screenWidth, screenHeight);

        // Rect.intersect returns false when the two rects do not overlap, and on overlap it also
        // shrinks viewRect to the shared part.
        return viewRect.intersect(screenRect);
    }

    public static boolean containsView(View view1, View view2) {
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();

        view1.getGlobalVisibleRect(rect1);
        view2.getGlobalVisibleRect(rect2);

        // True when view1's visible rect encloses view2's, including when the two are equal; an
        // empty rect1 gives false.
        return rect1.contains(rect2);
    }

    public static int getScreenX(View view) {
        int[] location = new int[2];
        // Fills location with the top-left corner in screen coordinates; getScreenX and getScreenY
        // each make their own call.
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public static boolean hasSameIdView(View view1, View view2) {
        // findViewById also matches view1 itself, so this is true when view1 or any descendant has
        // view2's ID.
        return view1.findViewById(view2.getId()) != null;
    }

    // Get a Rect of view's location relative to parent
    public static Rect getRectRelativeTo(View view, ViewGroup parent) {
        Rect parentRect = new Rect();
        // Starts from the view's drawing rect, which includes its scroll offset.
        // offsetDescendantRectToMyCoords then maps it into parent's space and throws if view is
        // not a descendant of parent.
        view.getDrawingRect(parentRect);
        parent.offsetDescendantRectToMyCoords(view, parentRect);

        return parentRect;
    }
}
