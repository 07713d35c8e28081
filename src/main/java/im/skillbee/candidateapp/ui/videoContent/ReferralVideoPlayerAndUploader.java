package im.skillbee.candidateapp.ui.videoContent;

/** Shows the recorded referral video with a button that takes it, as VideoPlayerAndUploader does. */
public class ReferralVideoPlayerAndUploader extends VideoPlayerAndUploader {
}
