// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.view.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/** Where a thumbnail sits on the screen, so that the gallery can open its picture from there. */
public class AnimationRect implements Parcelable {
    public final Rect rect;

    private AnimationRect(Rect rect) {
        this.rect = rect;
    }

    public static AnimationRect buildFromImageView(Context context, ImageView imageView) {
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        return new AnimationRect(new Rect(location[0], location[1],
                location[0] + imageView.getWidth(), location[1] + imageView.getHeight()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(rect, flags);
    }

    public static final Creator<AnimationRect> CREATOR = new Creator<AnimationRect>() {
        @Override
        public AnimationRect createFromParcel(Parcel source) {
            return new AnimationRect((Rect) source.readParcelable(Rect.class.getClassLoader()));
        }

        @Override
        public AnimationRect[] newArray(int size) {
            return new AnimationRect[size];
        }
    };
}
