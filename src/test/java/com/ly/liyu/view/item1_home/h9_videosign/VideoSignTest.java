package com.ly.liyu.view.item1_home.h9_videosign;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.ellezo.remotesign.RemoteSignHost;
import com.ellezo.remotesign.sign.launch.view.LaunchSignActivity;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.pub.PubHost;
import com.qualevel.facesignlibrary.activity.ClientChooseActivity;
import com.qualevel.facesignlibrary.activity.YWEnterOrderActivity;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import org.junit.Test;

/** The video-sign list from its Home button: a face-sign order goes to the face-sign library, a remote one to the remote-sign module. */
public class VideoSignTest extends RemoteSignHost {

    @Test
    public void eachOrderOpensItsSignLibrary() {
        VideoSignActivity list = PubHost.fromHome(VideoSignActivity.class);
        RecyclerView rows = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if ("0".equals(f.requireArguments().getString("status"))) rows = f.requireView().findViewById(R.id.recyclerView);
        RecyclerView pending = rows;
        waitFor(() -> pending.getAdapter() != null && pending.getAdapter().getItemCount() == 2);

        // a face-sign order: the amount, then the face-sign library's order screen with the order's clients
        PubHost.tap(pending, 0, R.id.buttonEdit);
        VideoInputActivity input = screen(VideoInputActivity.class);
        assertEquals("120000", ((FormView) input.findViewById(R.id.formLoan)).getText());
        input.findViewById(R.id.buttonOk).performClick();
        screen(YWEnterOrderActivity.class);
        ClientChooseActivity choose = screen(ClientChooseActivity.class);
        OrderConfig config = (OrderConfig) choose.getIntent().getSerializableExtra("config");
        assertEquals("VS20240001", config.getOrderNumber());
        assertEquals("李四", config.getClientTypeArray().get(1).getClientInfoArray().get(0).getClientName());

        // a remote-sign order: the module checks the order and opens its sign form
        PubHost.tap(pending, 1, R.id.buttonEdit);
        screen(com.ellezo.remotesign.SplashActivity.class);
        LaunchSignActivity form = screen(LaunchSignActivity.class);
        assertEquals("新车分期面签", ((TextView) form.findViewById(com.ellezo.remotesign.R.id.tv_signlaunch_businessname)).getText().toString());
    }
}
