/*
 * Click listener that dismisses the fragment's popup dialog if one exists. When popupDialog is
 * null, the click does nothing.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.view.View;

final class ChatFragment$23
  implements View.OnClickListener
{
  final ChatFragment fragment;

  ChatFragment$23(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (this.fragment.popupDialog != null) {
      this.fragment.popupDialog.dismiss();
    }
  }
}
