/*
 * Records a video of up to one minute from a camera preview, checks the file's timing tables, and
 * hands the result to VideoPlayerAndUploader for playback. The record button toggles start and
 * stop through onViewClicked. A main-thread handler also runs a stop task 60 seconds after a start
 * succeeds. Both stop paths pause and reset the chronometer and then call parseVideo. Start and
 * stop run on a new thread and report back on the main thread as a boolean, and any error becomes
 * false. parseVideo rewrites the file on an I/O thread when a track's first sample delta exceeds
 * 10000, then launches the player with request code 211, whose result onActivityResult relays to
 * the host activity.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.content.Intent;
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

import im.skillbee.candidateapp.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.List;

public class CameraFragment extends CameraVideoFragment {

    public AutoFitTextureView textureView;

    public ImageView recordButton;

    public Chronometer chronometer;

    /**
     * True while the chronometer is ticking; start and pause check it, so a second call of either
     * does nothing.
     */
    public boolean running;

    /**
     * Milliseconds already counted when the chronometer was paused, added back on start; reset
     * sets it to zero.
     */
    public long pauseOffset;

    public ImageView switchCameraButton;

    /**
     * Made visible when a stop begins and hidden once the player is launched, so it spans both
     * stopping and processing of the file.
     */
    public RelativeLayout fakeView;

    public SurfaceView surfaceView;

    /**
     * Path of the recording, set after a start succeeds and read when parseVideo is called.
     */
    public String mOutputFilePath;

    public Handler handler;

    /**
     * Auto-stop task, posted 60 seconds after a successful start; it is removed on a manual stop,
     * on pause and on destroy.
     */
    public Runnable runnable;

    /**
     * Passed on to the player, and decides whether the player's file and duration are returned to
     * the host activity.
     */
    public boolean isFromQuestion;



    @Override
    public void onViewReady(View view) {

    }

    @Override
    public int getTextureResource() {
        return R.id.mTextureView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 211 is the request code parseVideo launches the player with, and 200 is the result code
        // the host expects; any other pair is ignored and the screen stays open.
        if (requestCode == 211 && resultCode == 200) {
            if (data != null && isFromQuestion) {
                String file = data.getStringExtra("fileUri");
                // Falls back to 100 when the player sent no duration.
                long duration = data.getLongExtra("duration", 100);
                Intent intent = new Intent();
                intent.putExtra("fileUri", file);
                intent.putExtra("duration", duration);
                getActivity().setResult(200, intent);
            }
            // Finishes whether or not a result was set, so outside question mode the host only
            // sees the screen close.
            getActivity().finish();
        }
    }

    public static CameraFragment newInstance(boolean isFromQuestion) {
        CameraFragment f = new CameraFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromQuestion", isFromQuestion);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle set by newInstance.
        isFromQuestion = getArguments().getBoolean("isFromQuestion");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        textureView = v.findViewById(R.id.mTextureView);
        recordButton = v.findViewById(R.id.mRecordVideo);
        chronometer = v.findViewById(R.id.chronometer);
        fakeView = v.findViewById(R.id.fake_view);
        switchCameraButton = v.findViewById(R.id.mSwitchCamera);
        // Shows elapsed time against the one-minute limit, for example " 00:42 /1:00".
        chronometer.setFormat(" %s /1:00");
        v.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        chronometer.setBase(SystemClock.elapsedRealtime());
        // Bound to the main looper, so the auto-stop task runs on the UI thread and can touch
        // views directly.
        handler = new Handler(Looper.getMainLooper());
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickSwitch();
            }
        });
        runnable = new Runnable() {
            @Override
            public void run() {
                // Acts only while recording, so a post that fires after recording has already
                // ended does nothing.
                if (CameraFragment.this.mIsRecordingVideo) {
                    //stop recording
                    fakeView.setVisibility(View.VISIBLE);
                    recordButton.setImageResource(R.drawable.ic_record);
                    try {
                        // Stopping runs off the main thread, and errors become false, which leaves
                        // the chronometer and buttons as they are and skips parseVideo.
                        Observable.fromCallable(CameraFragment.this::stopRecordingVideo)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturnItem(false)
                                   .subscribe(isStopped -> {
                                    if (isStopped) {
                                        // The views are checked because this runs up to a minute
                                        // after it was posted.
                                        if (chronometer != null && switchCameraButton != null && recordButton != null) {
                                            chronometer.setVisibility(View.GONE);
                                            switchCameraButton.setVisibility(View.VISIBLE);
                                            pauseChronometer();
                                            resetChronometer();
                                            // parseVideo returns its argument at once, so the
                                            // field keeps the same path; only the player receives
                                            // a corrected path.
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
        return v;
    }

    public void onViewClicked() {
        if (mIsRecordingVideo) {
            //stop recording
            fakeView.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.ic_record);
            try {
                Observable.fromCallable(CameraFragment.this::stopRecordingVideo)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturnItem(false)
                        .subscribe(isStopped -> {
                            if (isStopped) {
                                // Cancels the pending one-minute stop so it cannot fire after this
                                // manual stop.
                                if (handler.hasCallbacks(runnable)) {
                                    handler.removeCallbacks(runnable);
                                }
                                chronometer.setVisibility(View.GONE);
                                switchCameraButton.setVisibility(View.VISIBLE);
                                pauseChronometer();
                                resetChronometer();
                                mOutputFilePath = parseVideo(mOutputFilePath);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A failed or throwing start arrives in onRecordingStarted as false, which then
            // changes nothing.
            Log.e("messageCll", "start recording");
            //start recording
            Observable.fromCallable(CameraFragment.this::startRecordingVideo)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .subscribe(aBoolean -> onRecordingStarted(aBoolean));
        }
    }

    public void onRecordingStarted(Boolean isStarted){
        if (isStarted) {
            // Arms the one-minute limit that the "/1:00" chronometer format shows.
            handler.postDelayed(runnable, 60000);
            switchCameraButton.setVisibility(View.GONE);
            chronometer.setVisibility(View.VISIBLE);
            startChronometer();
            recordButton.setImageResource(R.drawable.ic_groupstop);
            // Read only after the start has reported success.
            mOutputFilePath = mCurrentFile.getAbsolutePath();
        }
    }

    public void onViewClickSwitch() {
        switchCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(runnable != null && handler != null) {
            // Drops any pending auto-stop so it does not run against a destroyed fragment.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels the auto-stop and puts the controls and chronometer back in
        // their idle state.
        if (handler.hasCallbacks(runnable)) {
            handler.removeCallbacks(runnable);
        }
        chronometer.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.ic_record);
        pauseChronometer();
        resetChronometer();
    }

    public void pauseChronometer() {
        if (running) {
            chronometer.stop();
            // With base 10,000 and now 25,000, the offset becomes 15,000 ms, which
            // startChronometer adds back.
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
            // Moving the base back by the offset resumes the count; an offset of 15,000 continues
            // from 0:15.
            chronometer.setBase(SystemClock.elapsedRealtime() - pauseOffset);
            chronometer.start();
            running = true;
        }
    }

    private String parseVideo(String sourceFile) {
        Observable.fromCallable(()->{
            // Set when any track's first delta is rewritten; otherwise the source file is returned
            // untouched.
            boolean needCorrection = false;
            FileDataSourceImpl dataSource = new FileDataSourceImpl(sourceFile);
            IsoFile isoFile = new IsoFile(dataSource);
            if (isoFile.getMovieBox() != null) {
                List<TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);
                for (TrackBox trackBox : trackBoxes) {
                    // An empty time-to-sample table makes get(0) throw, and that ends up on the
                    // error path below, which hands on the recording as it is.
                    TimeToSampleBox.Entry firstEntry = trackBox.getMediaBox().getMediaInformationBox().getSampleTableBox().getTimeToSampleBox().getEntries().get(0);
                    Log.e("ParseVideo", "delta is " + firstEntry.getDelta() + " " + firstEntry.getCount());
                    // Only the first time-to-sample entry is checked. A delta of 12000 becomes
                    // 3000, and 3300 is left alone. The edit is made on the parsed box, which the
                    // rebuild below reads.
                    if (firstEntry.getDelta() > 10000) {
                        needCorrection = true;
                        firstEntry.setDelta(3000);
                    }
                }
                String outputFilePath = getOutputMediaFile().getAbsolutePath();
                if (needCorrection) {
                    Movie movie = new Movie();
                    for (TrackBox trackBox : trackBoxes) {
                        // Each track is built from its edited box and named after the source and
                        // its track id, for example "...[1]".
                        movie.addTrack(new Mp4TrackImpl(dataSource.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
                    }
                    // Copies the source movie header's matrix into the rebuilt movie.
                    movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());

                    Container container = new DefaultMp4Builder().build(movie);
                    RandomAccessFile randomAccessFile = new RandomAccessFile(outputFilePath, "rw");
                    FileChannel fileChannel = randomAccessFile.getChannel();
                    container.writeContainer(fileChannel);
                    fileChannel.close();
                    // The source is closed only after writing, because the tracks are built from
                    // boxes parsed from it.
                    isoFile.close();
                    Log.d("ParseVideo", "Finished correcting raw video");
                    return outputFilePath;
                }
                isoFile.close();
                return sourceFile;
            } else {
                isoFile.close();
                // Without a movie box, the field's current path is returned instead of sourceFile.
                return mOutputFilePath;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        // A file that can't be parsed or rewritten is handed on as recorded.
        .onErrorReturnItem(sourceFile)
        .subscribe(uri -> {
            // The screen may have been left while the file was processed.
            if (!isAdded()) {
                return;
            }
            // Started for a result with code 211, which onActivityResult handles.
            Intent intent = new Intent(getContext(), VideoPlayerAndUploader.class);
            intent.putExtra("fileUri", uri);
            intent.putExtra("isFromQuestion", isFromQuestion);
            intent.putExtra("isLocalSession",true);
            startActivityForResult(intent,211);
            fakeView.setVisibility(View.GONE);
        });
        // Returned at once, before the work above finishes, so callers get back the path they
        // passed in.
        return sourceFile;

    }

}
