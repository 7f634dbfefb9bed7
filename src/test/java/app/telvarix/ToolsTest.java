package app.telvarix;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.telvarix.activity.BoltLoginActivity;
import app.telvarix.activity.BoltMainActivity;
import telvarix.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        server.shutdown();
    }

    private BoltMainActivity login(String user, String password) throws Exception {
        BoltLoginActivity login = TestSupport.launch(BoltLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(password);
        TestSupport.click(login, R.id.text_loginSubmit);
        return TestSupport.launch(BoltMainActivity.class, TestSupport.waitForStart(login, BoltMainActivity.class));
    }

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        BoltMainActivity main = login("9876543210", "demo1234");
        System.out.println("NAME login ms " + (System.currentTimeMillis() - t0));
        TestSupport.click(main, R.id.img_boltToolsPage);
        RecyclerView menu = main.findViewById(R.id.recycler_toolsMenu);
        TestSupport.waitFor(() -> menu.getAdapter() != null);
        System.out.println("NAME " + ((TextView) main.findViewById(R.id.text_toolsUserName)).getText());
        TestSupport.waitFor(() -> true);
        menu.measure(0, 0); menu.layout(0, 0, 1000, 2000);
        for (int i = 0; i < menu.getChildCount(); i++)
            System.out.println("ITEM " + ((TextView) menu.getChildAt(i).findViewById(R.id.text_toolsMenuItem)).getText());
        System.out.println("COUNT " + menu.getAdapter().getItemCount());
    }
}
