/*
 * Dialog click handler that dismisses the dialog first and then calls the fragment's clearHistory.
 * This way the dialog is closed before the clearing starts.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;

final class ChatFragment$3
  implements DialogInterface.OnClickListener
{
  final ChatFragment fragment;

  ChatFragment$3(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.fragment.clearHistory();
  }
}
