package com.zensatra.common.widget.dialog;

import android.view.View;

/**
 * Lets a dialog hand its content view to outside code once the view is created, before initView.
 */
public interface ViewHandlerListener {

    void convertView(View view, BaseDialogFragment<?> dialog);
}
