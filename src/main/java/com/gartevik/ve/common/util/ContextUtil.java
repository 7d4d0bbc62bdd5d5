/*
 * Static helpers that query the ActivityManager for the current task, running services and this
 * process, and that drive what happens after a login. The processLogin overloads parse a JSON
 * login result with fastjson. They merge it with the cached User from UserManager, store it as the
 * current user and set flags on the application's global constant. Then they make sure
 * GartevikService or the SIP side is running. The overload that takes a coupon also picks the next
 * screen, through startActivityMain, which opens the user or translator main activity by login
 * type. The navigation helpers start an activity in a new task and then ask ActivityContainer to
 * clear its stack.
 */
package com.gartevik.ve.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.util.Log;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.po.CouponOld;
import com.gartevik.ve.common.po.LoginResult;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.module.login.LoginStep1Activity;
import com.gartevik.ve.module.login.RegisterStep4Activity;
import com.gartevik.ve.module.translatorside.receiveuser.activity.TranslatorMainActivity;
import com.gartevik.ve.module.userside.callTranslator.activity.UserMainActivity;
import com.gartevik.ve.service.GartevikService;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供获取当前activity对象
 */
public class ContextUtil {

    /**
     * Asks for only one running task, the most recent one, and returns its top activity; it
     * returns null only when the returned list itself is null.
     */
    public static ComponentName getTopActivity(Activity context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null)
            return runningTaskInfos.get(0).topActivity;
        else
            return null;
    }

    /**
     * Reads the number of running activities in the most recent task, or returns -1 when no task
     * list comes back.
     */
    public static int getActivityNumRunning(Activity context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null)
            return runningTaskInfos.get(0).numRunning;
        else
            return -1;
    }

    /**
     * Makes the same single-task query as the two methods above and returns the task's total
     * activity count, or -1.
     */
    public static int getNumActivities(Activity context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null)
            return runningTaskInfos.get(0).numActivities;
        else
            return -1;
    }

    /**
     * Scans up to 999 running services and compares each service's class name with className by
     * exact string equality, so className must be fully qualified, for example
     * com.gartevik.ve.service.GartevikService.
     */
    public static boolean isWorked(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(999);
        Log.i("Dicky", "runningService size:" + runningService.size());
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app counts as in the background when this process is not at foreground importance.
     */
    public static boolean isRunOnBack() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Finds this process by pid; any importance other than IMPORTANCE_FOREGROUND
                // counts as background. If this pid is not listed, or the list is null, the method
                // reports foreground.
                if (process.pid == android.os.Process.myPid()
                        && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true;  //在后台
            }
        }

        return false;  //在前台
    }

    /**
     * Returns the application-wide context from the VEApplication singleton, so static code can
     * use it without holding an activity.
     */
    public static Context getContext() {
        return VEApplication.getInstance().getApplicationContext();
    }

    /**
     * The new activity is launched before clearActivity runs, so the old screens are removed only
     * after the launch has been requested; FLAG_ACTIVITY_NEW_TASK also lets a non-activity context
     * start it.
     */
    public static void startActivityAndClearTask(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ActivityContainer.getInstance().clearActivity();
    }

    /**
     * Login type 1 opens UserMainActivity and type 2 opens TranslatorMainActivity; any other value
     * starts nothing. UserManager must already hold a user, as processLogin sets one.
     */
    public static void startActivityMain(Context context){
        if (UserManager.getInstance().getUser().getLoginType() == 1)
            ContextUtil.startActivityAndClearExceptMain(context, UserMainActivity.class);
        else if (UserManager.getInstance().getUser().getLoginType() == 2)
            ContextUtil.startActivityAndClearExceptTranslatorMain(context, TranslatorMainActivity.class);
    }

    /**
     * Works like startActivityAndClearTask, except that ActivityContainer keeps the user main
     * screen while clearing.
     */
    public static void startActivityAndClearExceptMain(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ActivityContainer.getInstance().clearActivityExceptMain();
    }

    /**
     * The translator counterpart: clearing keeps the translator main screen.
     */
    public static void startActivityAndClearExceptTranslatorMain(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ActivityContainer.getInstance().clearActivityExceptTranslatorMain();
    }

    /**
     * Login without registration: it delegates with isRegister false, so the coupon step can never
     * open.
     */
    public static void processLogin(Context context, String jsonstring, String password, CouponOld coupon){
        processLogin(context,jsonstring,password,coupon,false);
    }

    /**
     * Any exception from parsing or from a later step, such as a missing user or server_ip in the
     * JSON, is caught and printed. The state set before the failure stays as it is, and no screen
     * opens.
     */
    public static void processLogin(Context context, String jsonstring, String password, CouponOld coupon, boolean isRegister) {
        try {
            LoginResult loginResult = JSON.parseObject(jsonstring, LoginResult.class);
            User user = loginResult.getUser();
            // The server address object is saved as JSON text before the user is merged.
            ConfigUtil.getInstance().saveConfigServer(loginResult.getServer_ip().toJSONString());
            VEApplication.getInstance().getGlobalConstant().setLoginAction(loginResult.getAction());
            //取出缓存
            User u = UserManager.findUser(user.getVe_sys_id());
            // Cached fields take priority over the server copy. The cache supplies a non-blank
            // password, the language pair if either side is set, and country and language only
            // when both are non-empty. The request grade and login type are copied with no check.
            if (u != null) {
                //更新password
                if ((u.getPassword() != null) && (!"".equals(u.getPassword().trim()))) {
                    user.setPassword(u.getPassword());
                }
                //更新语言
                if ((u.getSrc_lang() != null) || (u.getTar_lang() != null)) {
                    user.setSrc_lang(u.getSrc_lang());
                    user.setTar_lang(u.getTar_lang());
                }
                //更新国别，地区
                if ((u.getLocal_country() != null) && (u.getLocal_language() != null)
                        && !"".equals(u.getLocal_country()) && !"".equals(u.getLocal_language())) {
                    user.setLocal_country(u.getLocal_country());
                    user.setLocal_language(u.getLocal_language());
                }
                //更新评级
                user.setRequestGrade(u.getRequestGrade());
                //更新用户类型
                user.setLoginType(u.getLoginType());
            } else {
                // A user with no cached entry starts as login type 1, which startActivityMain maps
                // to the user main screen.
                user.setLoginType(1);
            }

            // A non-blank password passed in overrides both the server value and the cached value,
            // so the stored password is the one just typed.
            if(password != null && password.trim().length() > 0){
                user.setPassword(password);
            }
            // The user is set in memory first and then persisted, so later findUser calls return
            // the merged record.
            UserManager.getInstance().setUser(user);
            //更新缓存
            UserManager.SaveUser(user);
            VEApplication.getInstance().getGlobalConstant().setLogined(true);

            VEApplication.getInstance().getGlobalConstant().setInit(true);
            //启动YESPO服务
            if (NetworkUtil.isNetWorkOK(context)) {
                //判断服务是否已启动
                if (VEApplication.getInstance().getSipManager().isServiceExist()) {
                    //刷新好友在线状态
                    VEApplication.getInstance().getSipManager().checkIsOnline(false);
                } else {
                    //判断YESPO服务是否已启动
                    if (!VEApplication.getInstance().getSipManager().isGarteVikServiceExist()) {
                        // When the network is up and the SIP manager reports no service,
                        // GartevikService is started if it is absent. If it is already present,
                        // only the SIP service is initialized, and only when it is missing.
                        VEApplication.getInstance().startService(new Intent(VEApplication.getInstance(), GartevikService.class));
                    }else
                    {
                        //如果YESPO服务已经启动，可以直接初始化SIP服务
                        if(!VEApplication.getInstance().getSipManager().isSipServiceExist())
                            VEApplication.getInstance().getSipManager().initSipService();
                    }
                }
            } else {
                // When offline, only GartevikService is ensured; the online-status refresh and the
                // SIP init are skipped.
                if (!VEApplication.getInstance().getSipManager().isGarteVikServiceExist()) {
                    VEApplication.getInstance().startService(new Intent(VEApplication.getInstance(), GartevikService.class));
                }
            }
            // The launched flag is set before navigation, so whichever screen opens next already
            // sees it set.
            VEApplication.getInstance().getGlobalConstant().setLaunched(true);

            // The coupon step opens only during registration and only when is_coupon is exactly
            // the string "1". Otherwise profile steps left in action (step "0" is none) open
            // LoginStep1Activity, else the main screen follows the login type.
            if (isRegister && "1".equals(loginResult.getIs_coupon())){
                // For example, with isRegister true and is_coupon "1", RegisterStep4Activity opens
                // even when the action still has pending steps.
                Intent intent = new Intent(context, RegisterStep4Activity.class);
                context.startActivity(intent);
            } else if (!"0".equals(loginResult.getAction().getStep())) {
                context.startActivity(new Intent(context, LoginStep1Activity.class));
            } else {
                startActivityMain(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same parse, merge, save and service start as the longer overload. It takes no
     * password and has no try/catch, so parse errors reach the caller. It also sets no launched
     * flag and opens no screen.
     */
    public static void processLogin(Context context, String jsonstring) {
        LoginResult loginResult = JSON.parseObject(jsonstring, LoginResult.class);
        User user = loginResult.getUser();
        ConfigUtil.getInstance().saveConfigServer(loginResult.getServer_ip().toJSONString());
        VEApplication.getInstance().getGlobalConstant().setLoginAction(loginResult.getAction());
        //取出缓存
        User u = UserManager.findUser(user.getVe_sys_id());
        if (u != null) {
            //更新password
            if ((u.getPassword() != null) && (!"".equals(u.getPassword().trim()))) {
                user.setPassword(u.getPassword());
            }
            //更新语言
            if ((u.getSrc_lang() != null) || (u.getTar_lang() != null)) {
                user.setSrc_lang(u.getSrc_lang());
                user.setTar_lang(u.getTar_lang());
            }
            //更新国别，地区
            if ((u.getLocal_country() != null) && (u.getLocal_language() != null)
                    && !"".equals(u.getLocal_country()) && !"".equals(u.getLocal_language())) {
                user.setLocal_country(u.getLocal_country());
                user.setLocal_language(u.getLocal_language());
            }
            //更新评级
            user.setRequestGrade(u.getRequestGrade());
            //更新用户类型
            user.setLoginType(u.getLoginType());
        } else {
            user.setLoginType(1);
        }

        UserManager.getInstance().setUser(user);
        //更新缓存
        UserManager.SaveUser(user);
        VEApplication.getInstance().getGlobalConstant().setLogined(true);

        VEApplication.getInstance().getGlobalConstant().setInit(true);
        //启动YESPO服务
        if (NetworkUtil.isNetWorkOK(context)) {
            //判断服务是否已启动
            if (VEApplication.getInstance().getSipManager().isServiceExist()) {
                //刷新好友在线状态
                VEApplication.getInstance().getSipManager().checkIsOnline(false);
            } else {
                //判断YESPO服务是否已启动
                if (!VEApplication.getInstance().getSipManager().isGarteVikServiceExist()) {
                    VEApplication.getInstance().startService(new Intent(VEApplication.getInstance(), GartevikService.class));
                }else
                {
                    //如果YESPO服务已经启动，可以直接初始化SIP服务
                    if(!VEApplication.getInstance().getSipManager().isSipServiceExist())
                        VEApplication.getInstance().getSipManager().initSipService();
                }
            }
        } else {
            if (!VEApplication.getInstance().getSipManager().isGarteVikServiceExist()) {
                VEApplication.getInstance().startService(new Intent(VEApplication.getInstance(), GartevikService.class));
            }
        }
    }

    /**
     * Repeats only the service start sequence that processLogin uses, then marks the app as
     * launched and opens the main screen for the stored login type.
     */
    public static void switchMain(Context context) {
        //启动YESPO服务
        if (NetworkUtil.isNetWorkOK(context)) {
            //判断服务是否已启动
            if (VEApplication.getInstance().getSipManager().isServiceExist()) {
                //刷新好友在线状态
                VEApplication.getInstance().getSipManager().checkIsOnline(false);
            } else {
                //判断YESPO服务是否已启动
                if (!VEApplication.getInstance().getSipManager().isGarteVikServiceExist()) {
                    VEApplication.getInstance().startService(new Intent(VEApplication.getInstance(), GartevikService.class));
                }else
                {
                    //如果YESPO服务已经启动，可以直接初始化SIP服务
                    if(!VEApplication.getInstance().getSipManager().isSipServiceExist())
                        VEApplication.getInstance().getSipManager().initSipService();
                }
            }
        } else {
            if (!VEApplication.getInstance().getSipManager().isGarteVikServiceExist()) {
                VEApplication.getInstance().startService(new Intent(VEApplication.getInstance(), GartevikService.class));
            }
        }
        VEApplication.getInstance().getGlobalConstant().setLaunched(true);
        startActivityMain(context);
    }

    public static void backToDesk(Activity activity){
		// Climbs to the outermost parent activity before moving the task back; the background flag
		// is set only after the move.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		activity.moveTaskToBack(true);
        VEApplication.getInstance().getGlobalConstant().setBackground(true);
	}

    public static void backToFront(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Brings this activity's task to the front, passing no flags.
        am.moveTaskToFront(activity.getTaskId(), 0);
    }

    /**
     * Does nothing until a login has been recorded. The class name string must stay equal to
     * GartevikService's fully qualified name, or the check never matches and the service is started
     * again.
     */
    public static void initService() {
        if(VEApplication.getInstance().getGlobalConstant().isLogined()){
            Context context = ContextUtil.getContext();
            String serviceName = "com.gartevik.ve.service.GartevikService";
            boolean isWork = ContextUtil.isWorked(context, serviceName);

            if (!isWork) {
                Log.i("Dicky", "GartevikService服务启动！！");
                // Starts the service from the application context, so no live activity is needed.
                context.startService(new Intent(context, GartevikService.class));
            } else {
                Log.i("Dicky", "GartevikService服务已经启动了！！");
            }
        }
    }

    /**
     * Returns the name of the running process whose pid matches this process, or null if none
     * matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
