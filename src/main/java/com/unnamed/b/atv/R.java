package com.unnamed.b.atv;

/**
 * Classe de configuração de componentes.
 */
public final class R {

	/**
	 * Identificadores de elementos de tela.
	 */
	public static final class id {
		public static final int node_header = 0x7f070017;
		public static final int node_items = 0x7f070018;
		public static final int tree_items = 0x7f070019;
	}

	/**
	 * Identificadores de estilo.
	 */
	public static final class style {
		public static final int TreeNodeStyle = 2131165285;
	}
}
