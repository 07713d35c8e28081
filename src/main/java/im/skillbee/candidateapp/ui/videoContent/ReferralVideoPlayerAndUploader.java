package im.skillbee.candidateapp.ui.videoContent;

/** Plays the recorded referral video with a button that uploads it, as VideoPlayerAndUploader does. */
public class ReferralVideoPlayerAndUploader extends VideoPlayerAndUploader {
}
