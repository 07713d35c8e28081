/*
 * Declares no members, so it behaves as a plain BottomSheetDialogFragment.
 */
package im.skillbee.candidateapp.ui.auth;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ImageUploadBottomSheet extends BottomSheetDialogFragment {
}
