/*
 * Close listener for the photo browser that restores the fragment's status bar colour when the
 * browser closes. Chat types 1 and 2 get the secret bar colour and every other type gets the base
 * colour. When the flag is true, it also calls the fragment's onResume directly to refresh it.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;

final class ChatFragment$21
  implements ChatPhotoBrowseFragment.OnCloseListener
{
  final ChatFragment fragment;

  ChatFragment$21(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void onClose(boolean paramBoolean)
  {
    if ((this.fragment.chatType != 2) && (this.fragment.chatType != 1)) {
      this.fragment.setStatusBarColor(R.color.base_status_bar);
    } else {
      this.fragment.setStatusBarColor(R.color.base_status_secret_bar);
    }
    if (paramBoolean) {
      this.fragment.onResume();
    }
  }
}
