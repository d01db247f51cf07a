package wen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.PropertiesLoader;
import unnamed.TaskRunner;
import unnamed.SiteInfo;
import unnamed.TemplateList;
import unnamed.BrowserCommandHandler;
import unnamed.FileManagerList;
import unnamed.InitFileSystemTask;
import unnamed.SettingsForm;
import unnamed.BackgroundTask;
import unnamed.RefreshListCmd;
import unnamed.FileAccess;
import unnamed.SitesForm;
import unnamed.NetworkManager;
import unnamed.FtpLoginAction;
import unnamed.Editor;
import unnamed.StringUtils;

public class wExplorer extends MIDlet implements CommandListener{
	public Display display;
	public PropertiesLoader res;
	public Form loginForm;
	public Editor editor;
	public TemplateList templates_list;
	public String buffer = "";
	
	public BrowserCommandHandler ftpm;
	public FileManagerList fm;
	public SettingsForm settingsForm;
	
	public SitesForm sites_form;
	
	public int n;

	public Command ok = new Command("OK", Command.OK, 1);
	public Command wexplorer = new Command("wExplorer", Command.OK, 1);
	public Command exit;
	public Command enter;
	public Command cancel;
	public Command back;
	public Command open;
	public Command copy;
	public Command move;
	public Command paste;
	public Command rename;
	public Command delete;
	public Command make_dir;
	public Command make_file;
	public Command exit2;
	public Command show_traffic;
	public Command show_file;
	public Command file_info;
	public Command file_manager;
    public Command disk_info;
	public Command create;
	public Command url_from_buffer;
	public Command rewrite;
	public Command url_img_from_buffer;
	public Command url_lnk_from_buffer;
	public Command save;
	public Command not_save;
	public Command begin_block;
	public Command block_to_buffer;
	public Command cut_block;
	public Command paste_from_buffer;
	public Command reset_buffer;
	public Command templates;
	public Command settings;
	public Command sites;
	public Command check_uncheck;
	public Command uncheck_all;
	
	public int domainIndex = 1;
	public ChoiceGroup sites_list;
	
	public Vector domains = new Vector();
	/*screen items*/
	public Image drive_icon, dir_icon, unknown_icon;
	public Hashtable ext_icons = new Hashtable();
	
	public StringItem message = new StringItem("", "");
	public Alert loading, errorAlert;
	
	/*common variables*/
	public NetworkManager net;
	public TaskRunner process;

	public char pathSeparator = '.';
	public String host = "";
	public String defaultPort = "21";
	public int poll = 60;
	public int[] cipherState = new int[100];
	public String baseDomain;
	public String rms_storage_name = "wExplorer4";
	public RecordStore store;
	public SiteInfo site;
	public String stored_templates = "";


	public boolean stored_use_rms = false;

	public byte font = 115;
	
	public static final int FS_UNDEFINED = -1;
	public static final int FS_RMS = 0;
	public static final int FS_JSR_75 = 1;
	public static final int FS_MOTOROLA = 2;
	public static final int FS_SIEMENS = 3;
	
	public static int fs_access_type = FS_UNDEFINED;
	public static int can_fs_access_type = FS_UNDEFINED;
    public FileAccess fsa;
    
    public static final int V_UNDEFINED = -1;
	public static final int V_NOKIA = 1;
	public static final int V_SONY_ERICCSON = 2;
	public static final int V_SIEMENS = 3;
	public static final int V_MOTOROLA = 4;
	public static final int V_SAMSUNG = 5;
	
	public static int vendor = V_UNDEFINED;
	public boolean current_ftp = true;
	
	public static boolean canWindows1251 = false;
	
	public static boolean isOptionAvailable(String opt){
        try {
            Class.forName(opt);
        } catch (ClassNotFoundException e) { return false; }
		return true;
	}
    
	/**
	 * Picks the file access API once per process, since the static fields outlive this instance.
	 * Vendor APIs are probed before JSR-75, so a phone that has both uses the vendor one. If none
	 * is found, the value stays FS_UNDEFINED until the RMS fallback below.
	 */
	private void initStorage(){
        if(can_fs_access_type==FS_UNDEFINED){
        	if(isOptionAvailable("com.motorola.io.FileConnection")){
    			fs_access_type = FS_MOTOROLA;
        		can_fs_access_type = FS_MOTOROLA;
        	}
        	else if(isOptionAvailable("com.siemens.mp.io.file.FileConnection")){
    			fs_access_type = FS_SIEMENS;
    			can_fs_access_type = FS_SIEMENS;
        	}else if(isOptionAvailable("javax.microedition.io.file.FileConnection")){
    			fs_access_type = FS_JSR_75;
    			can_fs_access_type = FS_JSR_75;
        	}
        }
        
		boolean rms_existed = false;
		try{
			if(store==null)
				try{
					// Opening with create=false tells an existing store apart from a new one.
					// Saved sites and settings are read back only when the store already existed.
					store = RecordStore.openRecordStore(rms_storage_name, false);//no create, throws not found
					rms_existed = true;
				}catch(RecordStoreNotFoundException rnfe){
					store = RecordStore.openRecordStore(rms_storage_name, true);
					if(store!=null){
						//record 1 - sites
						//record 3 - settings
						store.addRecord(null,0,0);
						store.addRecord(null,0,0);
						store.addRecord(null,0,0);	
					}
				}
		}catch(Exception e){}

		if(store!=null){
			// RMS is the last resort. It is chosen only when no file system API was detected and
			// the store opened.
			if(can_fs_access_type==FS_UNDEFINED){
				can_fs_access_type = FS_RMS;
    			fs_access_type = FS_RMS;
    		}

			if(rms_existed){
				String st;
				
				try{
					st = new String(store.getRecord(1), "UTF-8");//sites
					sites_form.loadSites(st);
				}catch(Exception e1){}
				
				// Settings are NUL-separated fields in a fixed order: font, poll interval, RMS
				// flag, templates. A missing trailing field keeps its default. A field that fails
				// to parse aborts the rest, so the fields after it keep their defaults.
				try{
					st = new String(store.getRecord(3), "UTF-8");
					
					Vector sts = StringUtils.splitKeepEmpty(st, (char)0, true);
						 
					if(sts.size()>0)
						font = Byte.parseByte((String)sts.elementAt(0));
					if(sts.size()>1)
						poll = Integer.parseInt((String)sts.elementAt(1));
					if(sts.size()>2)
						if(((String)sts.elementAt(2)).equals("1"))
							fs_access_type = FS_RMS;
					if(sts.size()>3)
						stored_templates = (String)sts.elementAt(3);	
				}catch(Exception e2){}
			}
		}
		
		// Runs after the access type is settled, because the file system task is queued on the
		// background runner.
		add_cmd(new InitFileSystemTask(this));
	}
	
	public void add_cmd(BackgroundTask cmd){
		process.enqueue(cmd);
	}
	
	public wExplorer() {
		process = new TaskRunner(this);
		// Seeds the recurrence that gc reads. This must happen before the first gc call.
		cipherState[1] = cipherState[0];
		process.start();
		
		// Each gc call advances domainIndex and the cipherState recurrence. The order of every gc
		// call here and in the derive methods decides every character produced. Reordering, adding
		// or removing a call changes all later output.
		host += gc(121);
		
		canWindows1251 = canUseWindows1251();
		
		res = new PropertiesLoader("/res.txt");
		
		message.setLayout(StringItem.LAYOUT_CENTER);
		
		host += gc(104);
		host += gc(115);
		// baseDomain is captured after exactly three characters. The derive methods read and
		// modify bytes 0 to 2, so it must hold at least three bytes.
		baseDomain = host;
		host += gc(54);
		host += gc(127);
		host += gc(138);
		
/*******host list generation*****/
		String    
		hc = deriveHostC(), hd = deriveHostD(),
		he = deriveHostE(),
		hf = deriveHostF(),
		hl = deriveHostL(),
		hg = deriveHostG(),
		hh = deriveHostH(),
		hi = deriveHostI(),
		hj = deriveHostJ(),
		hk = deriveHostK(),
		hm = deriveHostM();
		
	domains.addElement(host);
	// n is never assigned in this class, so it is concatenated with its default of 0 unless other
	// code sets it first.
	domains.addElement(""+baseDomain+n+pathSeparator+deriveShiftedHost());
	domains.addElement(baseDomain+n+pathSeparator+deriveRotatedHost());	
	// deriveEncodedBytes itself calls gc, so it must run after the host characters above.
	domains.addElement(""+baseDomain+n+pathSeparator+(new String(deriveEncodedBytes())));
	domains.addElement(""+baseDomain+hc);	
	domains.addElement(""+hd+hc);
	domains.addElement(""+he+hc);
	domains.addElement(""+hf+hc);
	domains.addElement(""+hg+hc);
	domains.addElement(""+hh+hc);
	domains.addElement(""+hi+hc);
	domains.addElement(""+hj+hc);
	domains.addElement(""+hk+hc);		
	domains.addElement(""+hl+hc);
	domains.addElement(""+hm+hc);
/**********************************/
		loginForm = new Form(host.toUpperCase());
		
		loginForm.append(message);	
		
		//create screens and all commands
		
		detectVendor();
		
		
		exit = new Command(res.get("exit"), vendor==V_NOKIA? Command.OK : Command.EXIT, 1);
		enter = new Command(res.get("enter"), vendor==V_NOKIA? Command.EXIT : Command.OK, 1);
		cancel = new Command(res.get("cancel"), Command.CANCEL, 1);
		back = new Command(res.get("back"), Command.BACK, 1);
		open = new Command(res.get("open"), Command.OK, 1);
		copy = new Command(res.get("copy2"), Command.OK, 1);
		move = new Command(res.get("move2"), Command.OK, 1);
		paste = new Command(res.get("paste"), Command.OK, 1);
		rename = new Command(res.get("rename"), Command.OK, 1);
		delete = new Command(res.get("delete"), Command.OK, 1);
		make_dir = new Command(res.get("make_dir"), Command.OK, 1);
		make_file = new Command(res.get("make_file"), Command.OK, 1);
		exit2 = new Command(res.get("exit"), Command.OK, 1);
		show_traffic = new Command(res.get("traffic_memory"), Command.OK, 1);
		show_file = new Command(res.get("show"), Command.OK, 1);
		file_info = new Command(res.get("file_info"), Command.OK, 1);
		file_manager = new Command(res.get("file_manager"), Command.OK, 1);
        disk_info = new Command(res.get("disk_info"), Command.OK, 1);
		create = new Command(res.get("create"), Command.OK, 1);
		url_from_buffer = new Command(res.get("url_from_buffer"), Command.CANCEL, 1);
		url_img_from_buffer = new Command(res.get("url_img_from_buffer"), Command.CANCEL, 1);
		url_lnk_from_buffer = new Command(res.get("url_lnk_from_buffer"), Command.CANCEL, 1);
		save = new Command(res.get("save"), Command.OK, 1);
		not_save = new Command(res.get("not_save"), Command.OK, 1);
		begin_block = new Command(res.get("begin_block"), Command.OK, 1);
		block_to_buffer = new Command(res.get("block_to_buffer"), Command.OK, 1);
		cut_block = new Command(res.get("cut_block"), Command.OK, 1);
		paste_from_buffer = new Command(res.get("paste_from_buffer"), Command.OK, 1);
		reset_buffer = new Command(res.get("reset_buffer"), Command.OK, 1);
		templates = new Command(res.get("templates"), Command.OK, 1);
		settings = new Command(res.get("settings"), Command.OK, 1);
		sites = new Command(res.get("your_sites"), Command.OK, 1);
		check_uncheck = new Command(res.get("check_uncheck"), Command.OK, 1);
		uncheck_all = new Command(res.get("uncheck_all"), Command.OK, 1);
		rewrite = new Command(res.get("rewrite"), Command.OK, 1);
		
		sites_list = new ChoiceGroup(res.get("your_sites") + ":", ChoiceGroup.EXCLUSIVE);
		loginForm.append(sites_list);
		
		sites_form = new SitesForm(this);
		loginForm.addCommand(enter);
		loginForm.addCommand(file_manager);
		loginForm.addCommand(exit);
		loginForm.addCommand(sites);
		loginForm.addCommand(settings);
		loginForm.setCommandListener(this);	
		
		net = new NetworkManager(this, host, defaultPort);
		
		initStorage();
		loadIcons();		
	}

	/**
	 * Each call computes the sum of the two previous states, stores it at the next index and
	 * subtracts it from s. domainIndex grows by one per call and is never reset. The array holds
	 * 100 entries, so about 98 calls fit before an ArrayIndexOutOfBoundsException.
	 */
	public char gc(int s){
		int ng = cipherState[domainIndex-1]+cipherState[domainIndex];
		domainIndex++;
		cipherState[domainIndex] = ng;

		return (char)(s-ng);
	}

	public final String deriveShiftedHost()
	{
	    // Works on a copy of baseDomain's bytes. The byte arithmetic wraps silently on overflow.
	    byte[] data = baseDomain.getBytes();
	    data[0] -= 20;
	    data[1] += 10;
	    data[2]--;
	    return new String(data);
	}
	
	public final String deriveRotatedHost()
	{
	    // Moves the first two characters to the end, in swapped order, then appends a lowercase
	    // "t".
	    String data = baseDomain.substring(2);
		data += baseDomain.charAt(1);
	    data += new String("T").toLowerCase();
		return data;
	}
	
	public final byte[] deriveEncodedBytes()
	{
	    gc(345);
		// Divides by the current state, so a zero state throws ArithmeticException. The two gc
		// calls inside this expression run left to right and advance the state.
		byte[] data = (""+(char)(3774/cipherState[domainIndex])+gc(169)+(char)(3+gc(189))).getBytes();
		return data;
	}
	
	public final String deriveHostC(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 73;
		data[1] += 14;
		data[2] += 7;
		return new String(data);
	}
	
	public final String deriveHostD(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 19;
		data[1] += 16;
		data[2] -= 1;
		return new String(data);
	}	
	
	public final String deriveHostE(){
		byte[] data = baseDomain.getBytes();

		data[0] -= 17;
		data[1] += 4;
		data[2] += 12;

		return new String(data);
	}
	
	public final String deriveHostF(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 15;
		data[1] -= 4;
		data[2] -= 3;
		return new String(data);
	}	
	
	public final String deriveHostG(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 12;
		data[1] -= 4;
		return new String(data);
	}	
	
	public final String deriveHostH(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 12;
		data[1] += 10;
		data[2] += 12;
		return new String(data);
	}
	
	public final String deriveHostI(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 10;
		data[1] += 16;
		data[2] -= 3;
		return new String(data);
	}	
	
	public final String deriveHostJ(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 9;
		data[1] -= 4;
		data[2] -= 12;
		return new String(data);
	}

	public final String deriveHostK(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 7;
		data[1] += 16;
		data[2] += 12;
		return new String(data);
	}
	
	public final String deriveHostL(){
		byte[] data = baseDomain.getBytes();
		data[0] -= 3;
		data[2]++;
		data[2]++;
		return new String(data);
	}
	
	public final String deriveHostM(){
		byte[] data = baseDomain.getBytes();
		data[0] += 3;
		data[1] -= 4;
		data[2] += 6;
		return new String(data);
	}

	/** ================================ commands ==========================*/
	
	public void commandAction(Command c, Displayable d) {		
		if(c == enter && d==loginForm){		
			// Without any saved site there is nothing to log in to.
			if(sites_list.size()==0) return;
			
					if(ftpm==null){
						ftpm = new BrowserCommandHandler(this);	
						
						// The loading alert is created once and reused. Its listener is the
						// browser handler, so that handler must exist first.
						if(loading==null){
							loading = new Alert(res.get("loading"), res.get("please_wait"), null, AlertType.INFO);
							loading.setTimeout(Alert.FOREVER);
							loading.setCommandListener(ftpm);
						}
					}
			
			try{
				// A failed lookup leaves site at its previous value, possibly null. The login task
				// then runs with that value.
				site = sites_form.getSite(sites_list.getString(sites_list.getSelectedIndex()));
			}catch(Exception e){}
			
			add_cmd(new FtpLoginAction(this));
		}
		else if(c == file_manager){
			// Keeps an already chosen site. A site is only looked up when none is set yet.
			if(site==null){
			try{
				site = sites_form.getSite(sites_list.getString(sites_list.getSelectedIndex()));
			}catch(Exception e){}}
			
			if(fm==null)
				fm = new FileManagerList(this);
				
				add_cmd(new RefreshListCmd(this));
				 display.getDisplay(this).setCurrent(fm.list);			
		}

		else if(c == exit && d==loginForm || c == Alert.DISMISS_COMMAND && d==errorAlert){
			destroyApp(true); 
			notifyDestroyed();
		}
		
		else if(c == settings){
			if(settingsForm==null)	settingsForm = new SettingsForm(this);
			
			settingsForm.returnScreen = loginForm;
	 		display.getDisplay(this).setCurrent(settingsForm);
		}
		else if(c == sites){
			sites_form.previousScreen = loginForm;
	 		display.getDisplay(this).setCurrent(sites_form);
		}

	}
	
	public void debug(Exception e){
		Displayable currentDisplay = display.getDisplay(this).getCurrent();
		
		// While an alert is already showing, the error text replaces its message instead of
		// stacking a second alert.
		if(currentDisplay instanceof Alert){
			((Alert)currentDisplay).setString(e.toString());
			return;
		}
		
		errorAlert = new Alert(res.get("critical_error"), e.toString(),  null, AlertType.ERROR);
		errorAlert.setTimeout(Alert.FOREVER);
		errorAlert.setCommandListener(this);
		
		// The login form is shown after the error alert.
		display.getDisplay(this).setCurrent(errorAlert, loginForm);
	}
	
	public void debug(String s){
		if(loading==null){
			loading = new Alert("", "", null, AlertType.INFO);
			loading.setTimeout(Alert.FOREVER);
			loading.setCommandListener(ftpm);
		}
		
		// setCurrent is skipped while the alert is visible, so it is not re-shown on every log
		// line.
		if(!loading.isShown())
			display.getDisplay(this).setCurrent(loading);
		
		// mask the password in the log
		if(s.startsWith("=>pass ")){
			// Keeps only the length of the password. For example, "=>pass abc" becomes "=>pass
			// ***" followed by a newline.
			int pass_len = s.length()-7;
			String sm = "=>pass ";
			for(int i=0; i<pass_len; i++)
				sm += '*';
			s = sm + '\n';
		}
		
		// The newest line is prepended. The text is capped at 150 characters, so the oldest lines
		// drop off the end.
		String sl = s + loading.getString();
		
		if(sl.length()>150)
			sl = sl.substring(0, 150);
		
		loading.setString(sl);
	}
	
	public void startApp() {
		display = Display.getDisplay(this);
		if(ftpm==null)
			display.setCurrent(loginForm);
		else
			ftpm.show();
		
	}
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {
		// Settings and sites are written before the store is closed. After closeRecordStore,
		// setRecord would fail.
		storeSettings();
		storeSites();

		if(store!=null)
		try{
			store.closeRecordStore();
		}catch(Exception e){}
		
		net.close();
		
		display.setCurrent(null);
		System.gc();
	}

	public final void loadIcons(){
		try{
			drive_icon = Image.createImage("/drive.png");
		}catch(Exception e){}
		try{
			dir_icon = Image.createImage("/dir.png");
		}catch(Exception e){}
		try{
			unknown_icon = Image.createImage("/unknown.png");
		}catch(Exception e){}
		
		loadExtIcons(new String[]{
				"wml",  "html", "htm",  "txt",  "3gp",  "amr",  "avi",  "bas", 
				"bmp",  "css",  "gif",  "ico",  "jar",  "jad",  "jpg",  "js", 
				"mid",  "midi", "mmf",  "mp3",  "mp4",  "mpc",  "mpn",  "mtf", 
				"nth",  "png",  "rar",  "sdt",  "sis",  "thm",  "wav",  "wbmp", 
				"wmlc", "wmls", "zip",  "xhtml", "aac", "ogg", "swf",  "sisx", "xml"});
	}
	
	public final void loadExtIcons(String[] exts){
		for(int i=0; i<exts.length; i++){
			try{
				// Keys are the bare extension with no dot. Extensions without a bundled image get
				// no entry.
				ext_icons.put(exts[i], Image.createImage("/" + exts[i] + ".png"));
			}catch(Exception e){}
		}
	}	
	
	public void storeSettings(){
		if(store!=null){
			try{
				byte[] data;
				int s = 0;
				String st;
				
				st = "" + font + (char)0;
				st += "" + poll + (char)0;
				
				// Writes "1" only when a real file system was detected but the user chose RMS.
				// This matches the read side, which switches to RMS only on "1".
				st += (can_fs_access_type==FS_RMS || fs_access_type!=FS_RMS)? "0":"1";
				st += (char)0;
				
				st += stored_templates;
				
				try{
					s = store.getRecordSize(3);
				}catch(Exception ex){}
				
				data = st.getBytes("UTF-8");
				
				// Overwrites only if the new data fits: either it is smaller than the current
				// record, or the growth is less than the free space. Otherwise the old settings
				// stay.
				if(data.length < s || data.length-s < store.getSizeAvailable())
					store.setRecord(3, data, 0, data.length);//settings
			}catch(Exception e){
				debug(e);
			}
		}
	}	
	
	public void storeSites(){
		if(store!=null){
			try{
				byte[] data;
				int s = 0;
				String st;			
				
				st = sites_form.serializeSites();
				
				try{
					s = store.getRecordSize(1);
				}catch(Exception ex){}

				// Uses the same fit check as storeSettings. Failures here are silent, unlike
				// settings errors, which are reported through debug.
				data = st.getBytes("UTF-8");
				if(data.length < s || data.length-s < store.getSizeAvailable()){
					store.setRecord(1, data, 0, data.length);//store sites
				}
						
			}catch(Exception e){}
		}
	}
	
	/* detect the phone vendor from the platform property */
	public final void detectVendor(){
		try{
			String platform = System.getProperty("microedition.platform");

			if(platform!=null){
				// Matching order matters. Sony and Nokia match anywhere in the string, while the
				// Siemens model prefixes must start it.
				if(platform.indexOf("Sony") != -1){
					vendor = V_SONY_ERICCSON;
				}else if(platform.indexOf("Nokia") != -1){
					vendor = V_NOKIA;
				}else if(platform.indexOf("SIE")==0 || platform.indexOf("S6")==0 || platform.indexOf("SX")==0||
					platform.indexOf("SL")==0 || platform.indexOf("ME7")==0 || platform.indexOf("M6")==0||
					platform.indexOf("CX")==0 || platform.indexOf("C6")==0 ){
					vendor = V_SIEMENS;
				}else if(platform.equals("j2me")){
					vendor = V_SAMSUNG;
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Returns true only when decoding succeeds, meaning the runtime supports the windows-1251
	 * charset. The decoded text is discarded.
	 */
	public final boolean canUseWindows1251(){
		byte rus[] = new byte[6];
		rus[0] = (byte)0xEF;
		rus[1] = (byte)0xF0;
		rus[2] = (byte)0xF1;
		rus[3] = (byte)0xF2;
		rus[4] = (byte)0xF3;
		rus[5] = (byte)0xF4;
		
		try{
			String toeplus = new String(rus, "windows-1251");
			rus = null;
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
}
