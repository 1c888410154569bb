package mu.lab.tunet;

/** Flat lookup class for referencing any resource by an int id
  * which is guaranteed to be a constant expression.
  */
public final class R$menu {

  /**
   * Each id packs 0x7f (this package), then 0x0e (the menu type), then a 16-bit entry index. The
   * eleven menu ids run without gaps from entry 0 here to entry 10 at menu_curriculum.
   */
  public static final int about_activity_actions = 0x7f0e0000;
  public static final int debug_activity_actions = 0x7f0e0001;
  public static final int learn_healper_activity_actions = 0x7f0e0002;
  public static final int local_device_connected_to_off_campus_network_actions = 0x7f0e0003;
  public static final int local_device_connected_unknown_nat_network_actions = 0x7f0e0004;
  public static final int local_device_error_actions = 0x7f0e0005;
  public static final int local_device_hitchhiking_actions = 0x7f0e0006;
  public static final int local_device_not_using_wifi_actions = 0x7f0e0007;
  public static final int local_device_offline_actions = 0x7f0e0008;
  public static final int local_device_online_actions = 0x7f0e0009;
  public static final int menu_curriculum = 0x7f0e000a;
}
