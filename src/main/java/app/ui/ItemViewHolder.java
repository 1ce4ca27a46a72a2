/*
 * Wraps a RecyclerView row and looks up its child views by id, caching each lookup in a
 * SparseArray so that repeated binds skip findViewById. The typed getters and the setters all go
 * through the same cache. Each setter returns the holder, so several bindings can be chained in
 * one expression.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    /**
     * Maps a view id to the child found under itemView; a holder's itemView is fixed, so cached
     * entries stay valid.
     */
    private SparseArray<View> views;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<>();
    }

    /**
     * The first call for an id searches itemView and stores the result, and later calls read the
     * cache. A null result is stored too, but get returns null for it, so an id that is not found
     * is searched again on every call. The cast is unchecked, so a wrong target type fails with
     * ClassCastException where the caller assigns the result.
     */
    private <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public Button getButton(int viewId) {
        return (Button) getView(viewId);
    }

    public EditText getEditText(int viewId) {
        return (EditText) getView(viewId);
    }

    public ImageButton getImageButton(int viewId) {
        return (ImageButton) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public View getView(int viewId) {
        return findView(viewId);
    }

    /**
     * The view at viewId must be a TextView or a subclass; setImageBitmap likewise needs an
     * ImageView.
     */
    public ItemViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ItemViewHolder setBackgroundResource(int viewId, int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        View view = findView(viewId);
        view.setOnClickListener(onClickListener);
        return this;
    }

    public ItemViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }
}
