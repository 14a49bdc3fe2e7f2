/*
 * Bottom sheet for TakePhotoActivity offering three choices: pick from the album, delete the
 * picture, or cancel. showAtBottom dims the activity window to alpha 0.6 and adjusts the labels
 * and the delete row according to its type argument; dismiss restores alpha 1 and closes the
 * popup. The album choice calls straight back into the activity. The delete choice calls the
 * optional listener set through setChoiceButtonClickedListener.
 */
package com.nornezo.wasuvideoplayer.components;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.TakePhotoActivity;

public class TakePhotoPopWin  implements View.OnClickListener {

    /**
     * Typed as TakePhotoActivity so onClick can call takePhotoFromAlbum; the casts to Activity
     * elsewhere use the same object.
     */
    private TakePhotoActivity context;
    private LinearLayout del_photo;
    private PopupWindow popupWindow;
    private boolean isShow = false;
    private View parentView;
    private View contentView;
    private OnDelClickedListener delBtnClickedListener;
    private  TextView album,title;

    public TakePhotoPopWin(View parentView, TakePhotoActivity context) {

        this.parentView = parentView;
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.take_photo_popwin, null);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwin_updown_anim);
        album = (TextView) contentView.findViewById(R.id.take_photo_from_album_or_change_txt);
        title = (TextView) contentView.findViewById(R.id.take_photo_title_txt);
        contentView.findViewById(R.id.cancel_button).setOnClickListener(this);
        del_photo = (LinearLayout) contentView.findViewById(R.id.del_photo);
        del_photo.setOnClickListener(this);
        contentView.findViewById(R.id.take_photo_from_album).setOnClickListener(this);
        // A tap on the content that no child's own listener handles closes the sheet through
        // dismiss, which also undims the window.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Touches outside the popup do not close it, so it closes through the cancel button, a
        // choice or a tap on its own content.
        popupWindow.setOutsideTouchable(false);

    }

    /**
     * 在底部显示PopupWindow
     */
    public void showAtBottom(int type) {
        Activity act=(Activity)context;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        // The dim lasts until dismiss() sets alpha back to 1, so closing the sheet through
        // dismiss() is what undims the window.
        lp.alpha = 0.6f;
        ((Activity)context).getWindow().setAttributes(lp);
        isShow = true;
        // Type 0 uses the add-from-album title and label and hides the delete row. Any other value
        // uses the change and edit labels and shows the delete row.
        album.setText(type==0?"从相册中获取":"更改图片");
        title.setText(type == 0 ? "反馈图片信息" : "编辑");
        del_photo.setVisibility(type==0?View.GONE:View.VISIBLE);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 在在右边显示PopupWindow
     */
    public void showAtRight() {

        // Unlike showAtBottom, this does not dim the window or set the labels. dismiss still
        // writes alpha 1.
        popupWindow.showAtLocation(parentView, Gravity.RIGHT, 0, 0);
        isShow = true;
    }

    /**
     * 关闭窗口
     */
    public void dismiss() {
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity)context).getWindow().setAttributes(lp);
        isShow = false;
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.take_photo_from_album:
                context.takePhotoFromAlbum();
                dismiss();
                break;
            case R.id.del_photo:
                // The listener is optional; without one, delete only closes the sheet.
                if (delBtnClickedListener != null){
                    delBtnClickedListener.onClicked();
                }
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            default:
                break;
        }

    }
    public void setChoiceButtonClickedListener(OnDelClickedListener clickedListener){
        delBtnClickedListener = clickedListener;
    }
    public interface OnDelClickedListener {
        void onClicked();
    }
}
