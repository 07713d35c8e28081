/*
 * Registers with the default EventBus when constructed and appends every FragmentActivityMessage
 * and FeedFragmentMessages posted afterwards to its lists. close unregisters it, so using it in
 * try-with-resources stops it from catching messages from later tests.
 */
package im.skillbee.candidateapp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import im.skillbee.candidateapp.utils.Events;

/** Records the screen messages posted on the EventBus while registered. */
public class EventRecorder implements AutoCloseable {
    public final List<Events.FragmentActivityMessage> messages = new ArrayList<>();
    public final List<Events.FeedFragmentMessages> feedMessages = new ArrayList<>();

    public EventRecorder() {
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so a message is already in
     * the list when post returns.
     */
    @Subscribe
    public void onMessage(Events.FragmentActivityMessage message) {
        messages.add(message);
    }

    @Subscribe
    public void onFeedMessage(Events.FeedFragmentMessages message) {
        feedMessages.add(message);
    }

    @Override
    public void close() {
        EventBus.getDefault().unregister(this);
    }
}
