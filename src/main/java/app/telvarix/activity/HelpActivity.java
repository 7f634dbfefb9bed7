/*
 * Shows a list of support contacts chosen by the build's app name string, and lets the user email,
 * phone or message one of them. onCreate fills contactsList and hands it to the adapter; taps come
 * back through onItemTouch with a list position. Emails open a mail chooser. Phone numbers place a
 * direct call only once the CALL_PHONE permission is granted. One branded number also offers a
 * WhatsApp route, and if that fails it offers a call instead.
 */
package app.telvarix.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import app.telvarix.R;
import app.telvarix.adapters.BoltHelpAdapter;
import app.telvarix.interfaces.RecyclerViewItemTouchDelegate;
import app.telvarix.managers.SessionManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity implements RecyclerViewItemTouchDelegate {
    @BindView(R.id.list_help)
    RecyclerView contactsRecycler;

    /**
     * Contact strings for the current brand, in display order; the adapter and onItemTouch share
     * this list, so a tapped position indexes straight into it. An entry holding "@" is treated as
     * an email, and anything else as a phone number.
     */
    private ArrayList<String> contactsList;
    /**
     * Supplies the username and name used to fill the email subject and body.
     */
    private SessionManager mSessionManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_help);
        ButterKnife.bind(this);

        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsList = new ArrayList<>();
        mSessionManager = SessionManager.getInstance(this);

        // Support contacts depend on the branded build
        if (getString(R.string.app_name).equals("Koob GPS")) {
            contactsList.add("helpdesk@vendor-a.example");
            contactsList.add("5550100001");
        } else if(getString(R.string.app_name).equals("GPS Spark")){
            contactsList.add("info@vendor-b.example");
            contactsList.add("5550100002");
        }else if(getString(R.string.app_name).equals("SmartTrack")){
            contactsList.add("5550100003");
            contactsList.add("5550100004");
        }else if(getString(R.string.app_name).equals("MAXMON")){
            contactsList.add("hello@vendor-c.example");
            contactsList.add("5550100005");
            contactsList.add("5550100006");
        }else if(getString(R.string.app_name).equals("Vtracks")){
            contactsList.add("contact@vendor-d.example");
            contactsList.add("5550100007");
        }else if(getString(R.string.app_name).equals("NEWMIT")){
            contactsList.add("contact@vendor-e.example");
            contactsList.add("5550100008");
        }else if(getString(R.string.app_name).equals("AssianTrack")){
            contactsList.add("support@vendor-f.example");
            contactsList.add("5550100009");
        }else if(getString(R.string.app_name).equals("Creative Track")){
            contactsList.add("contact@vendor-g.example");
            contactsList.add("5550100010");
        }else if(getString(R.string.app_name).equals("WheelTrack")){
            contactsList.add("care@vendor-h.example");
            contactsList.add("5550100011");
        }else if(getString(R.string.app_name).equals("OPSPOD")){
            contactsList.add("support@vendor-i.example");
            contactsList.add("5550100012");
        }else if(getString(R.string.app_name).equals("TALANK GPS")){
            contactsList.add("05550100013");
            contactsList.add("5550100014");
        }else if(getString(R.string.app_name).equals("ROOTTRACE140")){
            contactsList.add("support@vendor-j.example");
            contactsList.add("5550100015");
        }else if(getString(R.string.app_name).equals("Bilota GPS")){
            contactsList.add("support@vendor-k.example");
            contactsList.add("1800555010016");
        }

        // The activity acts as both context and touch delegate, so a row tap calls onItemTouch
        // with that row's index.
        contactsRecycler.setAdapter(new BoltHelpAdapter(this, contactsList, this));
        // Asks for the call permission up front so a later tap on a number can call at once.
        loadPermissions();
    }

    @Override
    public void onBackPressed() {
        // Back opens the main activity on its tools fragment via the "fragmentFlag" extra instead
        // of running the default back behaviour, so this activity is not finished here.
        Intent mIntent = new Intent(HelpActivity.this, BoltMainActivity.class);
        mIntent.putExtra("fragmentFlag", "bolt_tools");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    @Override
    public void onItemTouch(int position) {
        String contact = contactsList.get(position);

        // A contact that contains "@" goes to the email flow; this check runs before the number
        // checks.
        if (contact.contains("@")) {
            showOptionToMail(contact);
        } else if(getString(R.string.app_name).equals("TALANK GPS") && contact.equals("5550100014")) {
            showDialogToCallOrWhatsapp(contact);
        } else {
            showOptionToCall(contact);
        }
    }

    private void showDialogToCallOrWhatsapp(String contact) {
        new AlertDialog.Builder(HelpActivity.this)
                .setCancelable(true)
                .setTitle(getString(R.string.xml_help))
                .setMessage("Please choose a way to contact customer care")
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showOptionToCall(contact);
                    }
                })
                .setNegativeButton("Whatsapp", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendWhatsappMessage(contact);
                    }
                })
                .create()
                .show();
    }

    private void sendWhatsappMessage(String contact) {
        try {
            // Prefix with the country code
            String toNumber = "91"+contact;
            // The link carries the prefixed number and a URL-encoded greeting; for contact
            // "5550100014" the phone parameter becomes "915550100014".
            PackageManager pm = this.getPackageManager();
            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + toNumber + "&text=" + URLEncoder.encode("Hi, i need some assistance", "UTF-8");
            // Pinning the package means the link resolves only to the WhatsApp app, not to a
            // browser.
            waIntent.setPackage("com.whatsapp");
            waIntent.setData(Uri.parse(url));
            // A null resolve means no installed app can handle the pinned intent, so the user is
            // offered the call fallback instead of getting a crash.
            if (waIntent.resolveActivity(pm) != null) {
                startActivity(waIntent);
            } else {
                showWhatsppFailureDialog(contact);
            }
        } catch (Exception e){
            showWhatsppFailureDialog(contact);
        }
    }

    private void showWhatsppFailureDialog(String contact) {
        new AlertDialog.Builder(HelpActivity.this)
                .setCancelable(true)
                .setTitle(getString(R.string.xml_help))
                .setMessage("Failed to send whatsapp message,\nPlease try to call customer care")
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showOptionToCall(contact);
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showOptionToCall(String phoneNumber) {
        // Without the permission the call is not placed; the user is prompted again and has to tap
        // the contact once more after granting it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(HelpActivity.this, "Please allow call permission to use this feature.", Toast.LENGTH_SHORT).show();
            loadPermissions();
            return;
        }
        // ACTION_CALL dials at once with no confirmation screen, which is why the permission check
        // above must come first.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }

    private void showOptionToMail(String email) {
        // The subject names the app and the signed-in username, for example "App:-X, User:-bob,
        // Freshchat support", so support can tell who wrote in.
        String subject = "App:-"+getString(R.string.app_name)+", User:-"+mSessionManager.getUsername()+", Freshchat support";
        // A mailto URI with ACTION_SENDTO limits the chooser to email clients and fills in the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "Hi,\n\n\n\nThanks & Regards\n" + mSessionManager.getName());
        startActivity(Intent.createChooser(intent, "Choose email client"));
    }

    private void loadPermissions() {
        List<String> permissionList = new ArrayList<>();
        // Only permissions not yet granted are collected, so nothing is requested once the call
        // permission is held.
        if (ContextCompat.checkSelfPermission(HelpActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CALL_PHONE);
        }

        if (permissionList.size() > 0) {
            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);
            // Request code 0 is used for this single request.
            ActivityCompat.requestPermissions(HelpActivity.this, permissionArray, 0);
        }
    }
}
