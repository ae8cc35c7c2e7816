package data;

import static org.junit.Assert.assertEquals;

import com.quavemex.ikli.models.NotifyChannel;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen asks for the notify channels on one thread while another runs the first init;
 * a JVM of its own (surefire forks one a test class) gives a loader that no init has reached yet.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyBeforeInitTest {

    @Test
    public void notifyChannelsWaitForTheFirstInit() throws Exception {
        AtomicReference<List<NotifyChannel>> found = new AtomicReference<>();
        Thread notify = new Thread(() -> found.set(ChannelLoader.getNotifyChannels()));
        notify.start();
        Thread.sleep(300);
        ChannelLoader.init(RuntimeEnvironment.getApplication());
        notify.join(10000);
        assertEquals("Football TV", found.get().get(0).getChanelTitle());
    }
}
