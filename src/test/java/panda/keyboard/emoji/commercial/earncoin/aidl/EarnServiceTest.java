/*
 * Runs the earn service through EarnManagerClient against RewardsServer. It loads user info, tasks
 * and notices, does tasks and a wheel spin, and checks the dirty flag, waiting on each answer
 * through an Outcome. setUp resets the server and binds the service before each test, so every
 * test starts from the server's opening figures, 1200 coins. The last test reaches the service
 * through a Binder that only forwards transact. Stub.asInterface then builds a Proxy, so every
 * call and answer passes through Parcels.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import stubserver.RewardsServer;
import stubserver.StubServer;

/** The earn service, bound through EarnManagerClient, against the rewards server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EarnServiceTest {
    private final EarnManagerClient client = EarnManagerClient.getInstance();

    @Before
    public void setUp() {
        RewardsServer.install();
        RewardsServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        RewardSdk.init(new RewardsExample.HostEnv(app));
        RewardsExample.bindEarnService(app);
        client.init(app);
    }

    @Test
    public void loadsUserInfoTasksAndNoticesAndEarnsTheCoinsOfADoneTask() throws Exception {
        Outcome user = new Outcome();
        client.loadUserInfo(user);
        assertTrue(user.await());
        // The server's opening balance; later figures in this class are counted from it.
        assertEquals(1200, client.getUserInfo().coin);
        assertEquals("0.12", client.getUserInfo().money);

        Outcome tasks = new Outcome();
        client.loadEarnTasks(tasks);
        assertTrue(tasks.await());
        // Five task categories come back; the game entry has its coin value, remaining plays and a
        // page address.
        assertEquals(5, client.getEarnTasks().size());
        EarnTask game = client.getEarnTask(EarnTask.CATEGORY_GAME);
        assertEquals(100, game.coins);
        assertEquals(3, game.remainingTimes);
        assertTrue(game.gameUrl.endsWith("/games/knife/index.html"));
        assertFalse(client.isGetNewGiftBag());

        Outcome notices = new Outcome();
        client.loadNotice(notices);
        assertTrue(notices.await());
        assertEquals("Lily withdrew $1.00", client.getNotices().get(0));

        Outcome done = new Outcome();
        client.doTask(EarnTask.CATEGORY_APPLY_THEME, done);
        assertTrue(done.await());
        assertEquals(300, client.getDoEarnTask().coins);
        // 1200 opening coins plus the 300 of the theme task gives 1500, so the client updates its
        // cached balance from the answer.
        assertEquals(1500, client.getUserInfo().coin);
        assertTrue(client.checkTaskByCategory(EarnTask.CATEGORY_APPLY_THEME));

        // A one-time task is refused the second time, with the server's status.
        Outcome again = new Outcome();
        client.doTask(EarnTask.CATEGORY_APPLY_THEME, again);
        assertFalse(again.await());
        // The server's status code is handed to error unchanged, and the cached balance stays at
        // 1500.
        assertEquals(403, again.error);
        assertEquals(1500, client.getUserInfo().coin);
    }

    @Test
    public void aSpinOfTheWheelIsADrawWhoseResultIsTheLotteryInfo() throws Exception {
        // Loads user info and tasks first, so the spin has a balance and a wheel task to update.
        assertTrue(load());
        Outcome spin = new Outcome();
        client.doLotteryTask(spin);
        assertTrue(spin.await());
        LotteryInfo info = client.getLotteryInfo();
        assertEquals(1, info.placeId);
        assertEquals(50, info.coins);
        assertEquals(4, info.remainCount);
        // 1200 + 50 won on the wheel = 1250; the wheel task's remaining count matches the draw's
        // remainCount of 4.
        assertEquals(1250, client.getUserInfo().coin);
        assertEquals(4, client.getEarnTask(EarnTask.CATEGORY_WHEEL).remainingTimes);
        // The recorded requests must include the lottery path, showing the spin went to that
        // endpoint.
        assertTrue(StubServer.start().requests.toString().contains("/coin/lottery?"));
    }

    @Test
    public void claimingTheNewUserGiftSetsItsFlag() throws Exception {
        assertTrue(load());
        Outcome gift = new Outcome();
        client.doTask(EarnTask.CATEGORY_GIFTBAG, gift);
        assertTrue(gift.await());
        assertTrue(client.isGetNewGiftBag());
        // 6200 - 1200 = 5000 coins credited by the gift.
        assertEquals(6200, client.getUserInfo().coin);
    }

    @Test
    public void theDirtyFlagIsClearedByTheNextLoadOfTheUserInfo() throws Exception {
        // Set before any load in this test, so only the load below can clear it.
        client.setUserInfoDirty(true);
        assertTrue(client.isUserInfoDirty());
        assertTrue(load());
        assertFalse(client.isUserInfoDirty());
    }

    /** The calls, parcelled as between two processes, through the Proxy and the Stub. */
    @Test
    public void theBinderInterfaceCarriesEachCallAcrossParcels() throws Exception {
        assertTrue(load());
        // onBind returns the service's own binder, which takes the transactions forwarded below.
        final IBinder service = Robolectric.setupService(EarnManagerService.class).onBind(null);
        // Returning null from queryLocalInterface keeps asInterface from handing back the local
        // Stub, so it wraps this binder in a Proxy; onTransact passes each Parcel to the service's
        // binder.
        IEarnManager remote = IEarnManager.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
        // Proves that the calls below go through the Proxy and are parcelled.
        assertFalse(remote instanceof IEarnManager.Stub);

        assertEquals(1200, remote.getUserInfo().coin);
        List<EarnTask> tasks = remote.getEarnTasks();
        // Equal both as lists and as sets, so order and content survive parcelling; the set
        // comparison also depends on EarnTask's hashCode agreeing with equals.
        assertEquals(client.getEarnTasks(), tasks);
        assertEquals(new HashSet<>(client.getEarnTasks()), new HashSet<>(tasks));
        // Index 1 of the list is the game task, and its page address survives the trip.
        assertEquals(client.getEarnTask(EarnTask.CATEGORY_GAME).gameUrl, tasks.get(1).gameUrl);
        assertEquals(3, remote.getNotices().size());

        Outcome video = new Outcome();
        // Description, package, category, a flag and the callback; the package shows up in the
        // query string sent to the server.
        remote.doTask("ad text", "com.example.ad", EarnTask.CATEGORY_VIDEO, false, video);
        assertTrue(video.await());
        assertEquals(200, remote.getDoEarnTask().coins);
        assertTrue(StubServer.start().requests.toString().contains("pkg=com.example.ad"));
        // Index 2 is the video task; after one play it reports 4 remaining.
        assertEquals(4, remote.getEarnTasks().get(2).remainingTimes);
        assertFalse(remote.checkTask(tasks.get(2)));
        assertFalse(remote.checkTaskByCategory(EarnTask.CATEGORY_VIDEO));
        remote.setUserInfoDirty(true);
        assertTrue(remote.isUserInfoDirty());
    }

    /**
     * Starts all three loads before waiting on any. The non-short-circuit & waits for every answer
     * even when one has failed.
     */
    private boolean load() throws Exception {
        Outcome user = new Outcome();
        Outcome tasks = new Outcome();
        Outcome notices = new Outcome();
        client.loadUserInfo(user);
        client.loadEarnTasks(tasks);
        client.loadNotice(notices);
        return user.await() & tasks.await() & notices.await();
    }
}
