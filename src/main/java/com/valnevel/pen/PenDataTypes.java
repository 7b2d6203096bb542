package com.valnevel.pen;

public class PenDataTypes {

	/**
	 * Specifies the mode of sampling when representing data as a series of samples.   Samples
	 * can represent either all of the data captured by the pen or just
	 * the "down" data - data reported when the pen is in contact with the
	 * digitizer.
	 */
	public enum SampleMode {
		
		/**
		 * s_down needs stroke data so that each sample's flag can be tested.
		 */
		s_all, 	//!< @brief All samples
		s_down	//!< @brief Only the down (pen on surface) samples
	};
	
	/**
	 * Defines the units of measurement associated with a resolution.
	 */
	public enum Unit {

		u_unknown(0),	//!< @brief Unspecified units. 
		u_inch(1),	//!< @brief Resolution units specified in "per inch"
		u_metre(2),//!< @brief Resolution units specified in "per metre"
		u_circle(3),	//!< @brief Resolution units specified in "per circle".
		u_second(4);//!< @brief Resolution units specified in seconds.
		
		private int code;
		
		Unit(int code) {
			this.code = code;
		}
		
		/**
		 * Any code outside 1 to 4 maps to u_unknown, never null. scaleToHundredths then yields 0
		 * for it.
		 */
		public static Unit fromCode(int code) {
			Unit unit = u_unknown;
			switch (code) {
    		case 1:
    			unit = u_inch;
    			break;
    			
    		case 2:
    			unit = u_metre;
    			break;
    			
    		case 3:
    			unit = u_circle;
    			break;
    			
    		case 4:
    			unit = u_second;
    			break;
			}
			return unit;
		}
		
		public int getCode() {
			return code;
		};
	};
	
	/**
	 * Defines the channels that can be encountered in a captured ink stream. 
	 */
	public enum Channel2 {
	
		/**
		 * Each mask is a single bit, so channels combine with OR into a request mask. For example,
		 * x and y give 4 | 8 = 12.
		 */
		v_stro(1),	//!< @brief Stroke data 
        v_bttn(2),	//!< @brief Button state 
        v_xpos(4),	//!< @brief The horizontal (x-axis) position of a sample 
        v_ypos(8),	//!< @brief The vertical (y-axis) position of a sample
        v_time(16),	//!< @brief The time at which a sample occurs 
        v_pres(32),	//!< @brief The pressure of a sample 
        v_tilt(64),	//!< @brief The pen tilt 
        v_twis(128),	//!< @brief The pen twist
        v_orie(256);//!< @brief The pen orientation
		
		private int mask;
		
		Channel2(int mask) {
			this.mask = mask;
		}
		
		/**
		 * Accepts exactly one defined bit. Zero, combined masks and bits above 256 return null,
		 * which stops the bit scan in SampleCursor.
		 */
		public static Channel2 fromMask(int mask) {
			Channel2 channel = null;
			switch (mask) {

    		case 1:
				channel = v_stro;
    			break;
    			
    		case 2:
				channel = v_bttn;
    			break;
    			
    		case 4:
				channel = v_xpos;
    			break;
    			
    		case 8:
				channel = v_ypos;
    			break;
    			
    		case 16:
				channel = v_time;
    			break;
    			
    		case 32:
				channel = v_pres;
    			break;
    			
    		case 64:
				channel = v_tilt;
    			break;
    			
    		case 128:
				channel = v_twis;
    			break;
    			
    		case 256:
				channel = v_orie;
    			break;
			}
			return channel;
		}
		
		public int getMask() {
			return mask;
		}
	};
}
