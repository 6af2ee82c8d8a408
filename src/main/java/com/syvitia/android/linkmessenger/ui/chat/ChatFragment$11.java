/*
 * Dialog click handler that dismisses the dialog and then asks the fragment's presenter to delete
 * messages for the stored text.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;

final class ChatFragment$11
  implements DialogInterface.OnClickListener
{
  final ChatFragment fragment;
  final String text;
  final int type;

  ChatFragment$11(ChatFragment paramChatFragment, String paramString, int paramInt)
  {
    this.fragment = paramChatFragment;
    this.text = paramString;
    this.type = 1;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    // The second argument is the literal 1, whatever value the constructor was given.
    this.fragment.getPresenter().deleteMessages(this.text, 1);
  }
}
