/*
 * Dialog click handler whose only action is to dismiss its dialog, whichever button was pressed.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;

final class ChatFragment$2
  implements DialogInterface.OnClickListener
{
  final ChatFragment fragment;

  ChatFragment$2(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
