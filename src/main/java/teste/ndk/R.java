package teste.ndk;

/**
 * Classe de configuração de componentes.
 */
public final class R {
	
	/**
	 * Identificadores para array.
	 */
	public static final class array {
		public static final int effects = 2131361792;
	}
	
	/**
	 * Identificadores para dimensões.
	 */
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131230725;
		public static final int activity_vertical_margin = 2131230726;
	}
	
	/**
	 * Identificadores para imagens.
	 */
	public static final class drawable {
		public static final int images = 2130837751;
		public static final int logo = 2130837790;
	}
	
	/**
	 * Identificadores para elementos de tela.
	 */
	public static final class id {
		public static final int action_settings = 2131296948;
		public static final int et = 2131296880;
		public static final int imageView = 2131296745;
		public static final int iv = 2131296882;
		public static final int load = 2131296881;
		public static final int spinner = 2131296883;
	}
	
	/**
	 * Identificadores para layouts.
	 */
	public static final class layout {
		public static final int main = 2130903193;
		public static final int main2 = 2130903194;
	}
	
	/**
	 * Identificadores de menus.
	 */
	public static final class menu {
		public static final int teste_ndk = 2131623937;
	}
	
	/**
	 * Identificadores para Strings.
	 */
	public static final class string {
		public static final int action_settings = 2131099655;
		public static final int app_name = 2131099648;
		public static final int effects_prompt = 2131099658;
		public static final int hello = 2131099657;
		public static final int hello_world = 2131099656;
	}
	
	/**
	 * Identificadores para estilos.
	 */
	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165185;
	}
}
