/*
 * Records a camera video of at most one minute through CameraVideoFragment, then rewrites its
 * timing if needed and opens ReferralVideoPlayerAndUploader with the file. The record button
 * toggles start and stop, each run on a new thread through RxJava with results handled on the main
 * thread. Starting posts a main-thread runnable 60000 ms ahead that stops the recording if it is
 * still running, while a chronometer shows the elapsed time against "/1:00". After a stop,
 * parseVideo inspects the MP4 with mp4parser on an io thread, fixes an oversized first sample
 * delta by writing a new file, and launches the player with request code 211. A result code of 200
 * for that request closes the host activity.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import app.util.AppUtils;

import im.skillbee.candidateapp.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.List;

public class ReferralCameraFragment extends CameraVideoFragment {

    public AutoFitTextureView mTextureView;
    public ImageView mRecordVideo;
    public Chronometer chronometer;
    /**
     * Set from mCurrentFile when recording starts and passed to parseVideo after a stop.
     */
    public String mOutputFilePath;
    public RelativeLayout fakeView;
    public ImageView mSwitchCamera;
    public Handler handler;
    public Runnable runnable;
    /**
     * Milliseconds already shown when the chronometer was paused; startChronometer resumes from it
     * and resetChronometer zeroes it.
     */
    public long pauseOffset;
    public boolean running;
    public SurfaceView surfaceView;

    public ReferralCameraFragment() {
    }

    /**
     * Receives startRecordingVideo's result; a failure arrives as FALSE through onErrorReturnItem
     * and changes nothing. The 60000 ms delay matches the one-minute limit in the chronometer
     * format.
     */
    public void onRecordingStarted(final Boolean isStarted) {
        if (isStarted) {
            handler.postDelayed(runnable, 60000);
            mSwitchCamera.setVisibility(View.GONE);
            chronometer.setVisibility(View.VISIBLE);
            startChronometer();
            mRecordVideo.setImageResource(R.drawable.ic_groupstop);
            mOutputFilePath = mCurrentFile.getAbsolutePath();
        }
    }

    public static ReferralCameraFragment newInstance(boolean isFromgallery) {
        ReferralCameraFragment fragment = new ReferralCameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTextureResource() {
        return R.id.mTextureView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 211 is the request code parseVideo uses to open the player; result 200 from it ends the
        // whole recording screen.
        if (requestCode == 211 && resultCode == 200) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mTextureView = view.findViewById(R.id.mTextureView);
        mRecordVideo = view.findViewById(R.id.mRecordVideo);
        chronometer = view.findViewById(R.id.chronometer);
        fakeView = view.findViewById(R.id.fake_view);
        mSwitchCamera = view.findViewById(R.id.mSwitchCamera);
        // Shows elapsed time before the fixed limit, for example " 00:42 /1:00".
        chronometer.setFormat(" %s /1:00");
        view.findViewById(R.id.back_arrow).setOnClickListener(view1 -> getActivity().finish());
        chronometer.setBase(SystemClock.elapsedRealtime());
        // Bound to the main looper, so the auto-stop runnable can touch views directly.
        handler = new Handler(Looper.getMainLooper());
        mRecordVideo.setOnClickListener(v -> onViewClicked());
        mSwitchCamera.setOnClickListener(v -> onViewClickSwitch());
        runnable = new Runnable() {
            @Override
            public void run() {
                // The auto-stop acts only when a recording is still running; if the user already
                // stopped, the timer does nothing.
                if (mIsRecordingVideo) {
                    fakeView.setVisibility(View.VISIBLE);
                    mRecordVideo.setImageResource(R.drawable.ic_record);
                    try {
                        // Same stop path as a manual stop, but the runnable does not remove itself
                        // because it is the callback that just ran. The null checks cover views
                        // gone before the stop finishes.
                        Observable.fromCallable(ReferralCameraFragment.this::stopRecordingVideo).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.FALSE).subscribe(isStopped -> {
                            if (isStopped) {
                                if (chronometer != null && mSwitchCamera != null && mRecordVideo != null) {
                                    chronometer.setVisibility(View.GONE);
                                    mSwitchCamera.setVisibility(View.VISIBLE);
                                    pauseChronometer();
                                    resetChronometer();

                                    // parseVideo returns its argument at once; the processed path
                                    // reaches the player through parseVideo's own subscriber, not
                                    // through this field.
                                    mOutputFilePath = parseVideo(mOutputFilePath);
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        };

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Drops any pending auto-stop so it cannot run after the fragment is destroyed.
        if (runnable != null)
            if (handler != null) {
                handler.removeCallbacks(runnable);

            }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPreviewViewBound(View mSurfaceView) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Handler.hasCallbacks exists only from API 29, hence the version check.
            if (handler.hasCallbacks(runnable)) { // Check if there is something in the queue first
                handler.removeCallbacks(runnable);
            }
        }

        // The controls go back to the idle state whether or not a recording was running.
        chronometer.setVisibility(View.GONE);
        mSwitchCamera.setVisibility(View.VISIBLE);
        mRecordVideo.setImageResource(R.drawable.ic_record);
        pauseChronometer();
        resetChronometer();

    }

    public void onViewClickSwitch() {
        switchCamera();
    }

    public void onViewClicked() {
        // mIsRecordingVideo comes from CameraVideoFragment and decides whether this tap stops or
        // starts.
        if (mIsRecordingVideo) {
            fakeView.setVisibility(View.VISIBLE);
            mRecordVideo.setImageResource(R.drawable.ic_record);
            try {
                Observable.fromCallable(this::stopRecordingVideo).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.FALSE).subscribe(isStopped -> {
                    if (isStopped) {
                        // Cancelling matters: stopping at 30 s and starting again at 40 s would
                        // otherwise let the old timer fire at 60 s and end the new recording after
                        // 20 s.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (handler.hasCallbacks(runnable)) { // Check if there is something in the queue first
                                handler.removeCallbacks(runnable);
                            }
                        } else {
                            handler.removeCallbacks(runnable);
                        }

                        chronometer.setVisibility(View.GONE);
                        mSwitchCamera.setVisibility(View.VISIBLE);
                        pauseChronometer();
                        resetChronometer();
                         mOutputFilePath = parseVideo(mOutputFilePath);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            Log.e("messageCll", "start recording");
            // Starting runs on a new thread; onRecordingStarted receives the result on the main
            // thread.
            Observable.fromCallable(this::startRecordingVideo).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.FALSE).subscribe(this::onRecordingStarted);

        }

    }

    public void pauseChronometer() {
        if (running) {
            chronometer.stop();
            // Stores the time shown at the pause, for example a base 15000 ms before now gives
            // 15000.
            pauseOffset = SystemClock.elapsedRealtime() - chronometer.getBase();
            running = false;
        }
    }

    public void resetChronometer() {
        chronometer.setBase(SystemClock.elapsedRealtime());
        pauseOffset = 0;
    }

    public void startChronometer() {
        if (!running) {
            // Moving the base back by pauseOffset makes the display continue from the paused
            // value; after a reset, offset 0 starts it at 00:00.
            chronometer.setBase(SystemClock.elapsedRealtime() - pauseOffset);
            chronometer.start();
            running = true;
        }
    }

    /**
     * Works asynchronously: the callable checks each track's first time-to-sample delta and, if
     * any exceeds 10000, rewrites all tracks into a new file. The subscriber then opens the player
     * with the resulting path.
     */
    private String parseVideo(String sourceFile) {

        Observable.fromCallable(() -> {
            FileDataSourceImpl dataSource = new FileDataSourceImpl(sourceFile);
            IsoFile isoFile = new IsoFile(dataSource);
            if (isoFile.getMovieBox() != null) {
                List<TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);
                boolean wasCorrected = false;
                for (TrackBox trackBox : trackBoxes) {
                    // Only the first time-to-sample entry of each track is checked. A track with
                    // no entries throws, which ends in the fallback below: the recording as it is.
                    TimeToSampleBox.Entry firstEntry = trackBox.getMediaBox().getMediaInformationBox().getSampleTableBox().getTimeToSampleBox().getEntries().get(0);
                    Log.e("ParseVideo", AppUtils.newBuilderWith("delta is ").append(firstEntry.getDelta()).append(" ").append(firstEntry.getCount()).toString());
                    // Units are those of each track's timescale; for example a first delta of
                    // 12000 is set to 3000 and marks the file for rewriting.
                    if (firstEntry.getDelta() > 10000) {
                        wasCorrected = true;
                        firstEntry.setDelta(3000);
                    }
                }
                // The output path is fetched on every pass but only written to when a delta was
                // changed.
                String output = getOutputMediaFile().getAbsolutePath();
                if (wasCorrected) {
                    Movie movie = new Movie();
                    for (TrackBox trackBox : trackBoxes) {
                        // Each Mp4TrackImpl is built from the modified TrackBox, so the new file
                        // carries the replaced delta.
                        movie.addTrack(new Mp4TrackImpl(
                                dataSource.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
                    }
                    // Copying the movie header matrix keeps the orientation of the original
                    // recording.
                    movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());
                    Container container = new DefaultMp4Builder().build(movie);
                    FileChannel fileChannel = (new RandomAccessFile(output, "rw")).getChannel();
                    container.writeContainer(fileChannel);
                    fileChannel.close();
                    isoFile.close();
                    Log.d("ParseVideo", "Finished correcting raw video");
                    return output;
                }
                isoFile.close();
                return sourceFile;
            } else {
                // Without a movie box, the current mOutputFilePath field is passed on instead of
                // sourceFile.
                isoFile.close();
                return mOutputFilePath;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(sourceFile).subscribe(uri -> {
            // The screen may have been left while the file was processed.
            if (!isAdded()) {
                return;
            }
            // Any exception in the callable arrives here as the untouched sourceFile through
            // onErrorReturnItem, so the player still opens with the raw recording.
            Intent intent = new Intent(getContext(), ReferralVideoPlayerAndUploader.class);
            intent.putExtra("fileUri", uri);
            intent.putExtra("isLocalSession", true);
            // Request code 211 is the one onActivityResult checks.
            startActivityForResult(intent, 211);
            // The overlay shown at stop stays up through processing and is hidden only once the
            // player is launched.
            fakeView.setVisibility(View.GONE);
        });

        // Returned at once, before the background work finishes, so callers get the input path
        // back unchanged.
        return sourceFile;
    }
}
