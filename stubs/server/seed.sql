-- Tables of the company servers' stand-in (stubs/server), with a few rows each.
CREATE TABLE empresas_usuarios (dni VARCHAR(20), empresa VARCHAR(40), clave VARCHAR(20), url_inicio VARCHAR(200),
  url_menu VARCHAR(200), url_qrcode VARCHAR(200), url_productos VARCHAR(200), PRIMARY KEY (dni, empresa));
INSERT INTO empresas_usuarios VALUES
  ('20111222', 'ALRENEX', '4321', 'https://company.example/empresas/inicio.php', 'https://company.example/empresas/menu.php',
   'https://company.example/empresas/qrcode.php', 'https://company.example/empresas/productos.php'),
  ('30444555', 'ALRENEX', '8765', 'https://company.example/empresas/inicio.php', 'https://company.example/empresas/menu.php',
   'https://company.example/empresas/qrcode.php', 'https://company.example/empresas/productos.php'),
  ('20111222', 'MOTOSUR', '1111', 'https://company.example/motosur/inicio.php', 'https://company.example/motosur/menu.php',
   'https://company.example/motosur/qrcode.php', 'https://company.example/motosur/productos.php'),
  ('40777888', 'Añelo Motos', '2468', 'https://company.example/anelo/inicio.php', 'https://company.example/anelo/menu.php',
   'https://company.example/anelo/qrcode.php', 'https://company.example/anelo/productos.php');

CREATE TABLE empresas_tokens (dni VARCHAR(20), empresa VARCHAR(40), sistema VARCHAR(40), comercio VARCHAR(20),
  Token VARCHAR(400), PRIMARY KEY (dni, empresa, sistema));

CREATE TABLE empresas_invecabe (id INT PRIMARY KEY, nombre VARCHAR(60), empresa VARCHAR(40), sucursal VARCHAR(40),
  zona VARCHAR(40), quecontenga VARCHAR(20), Activo VARCHAR(1), largoetidesde INT, largoetihasta INT,
  permitirsolo VARCHAR(100));
INSERT INTO empresas_invecabe VALUES
  (1, 'Deposito central', 'ALRENEX', 'Central', 'Deposito', 'ETQ', 'S', 8, 12, '0123456789ETQ'),
  (2, 'Salon ventas', 'ALRENEX', 'Centro', 'Salon', '', 'S', 6, 20, ''),
  (3, 'Taller', 'MOTOSUR', 'Sur', 'Taller', '', 'S', 6, 20, '');

CREATE TABLE empresas_inventario (idinventario INT, etiqueta VARCHAR(100), dni VARCHAR(20),
  PRIMARY KEY (idinventario, etiqueta));
INSERT INTO empresas_inventario VALUES (1, 'ETQ00001', '30444555'), (1, 'ETQ00002', '30444555'), (1, 'ETQ00003', '20111222');

CREATE TABLE catalogo (jlv_codigomoto VARCHAR(20) PRIMARY KEY, jlv_desc VARCHAR(100), jlv_prpu VARCHAR(20),
  jlv_chasis VARCHAR(40), jlv_unicode VARCHAR(40), jlv_color VARCHAR(20), jlv_motor VARCHAR(40));
INSERT INTO catalogo VALUES
  ('M110', 'Moto Urbana 110', '1850000.00', 'CH-110-0001', 'U-0001', 'Rojo', 'MT-110-A1'),
  ('M150', 'Moto Street 150', '2490000.00', 'CH-150-0002', 'U-0002', 'Negro', 'MT-150-B2'),
  ('C250', 'Cuatriciclo 250', '5120000.00', 'CH-250-0003', 'U-0003', 'Azul', 'MT-250-C3');

CREATE TABLE empresas_tareas (id INT PRIMARY KEY, empresa VARCHAR(40), cliente VARCHAR(60), detalle VARCHAR(200),
  estado VARCHAR(20));
INSERT INTO empresas_tareas VALUES
  (501, 'ALRENEX', 'Juan Perez', 'Service 5000 km', 'ABIERTA'),
  (502, 'ALRENEX', 'Ana Lopez', 'Cambio de cubiertas', 'CERRADA'),
  (601, 'MOTOSUR', 'Luis Diaz', 'Revision de frenos', 'ABIERTA');

CREATE TABLE sistemas_order_items (order_id INT, item INT, descripcion VARCHAR(100), cantidad INT, precio VARCHAR(20),
  PRIMARY KEY (order_id, item));
INSERT INTO sistemas_order_items VALUES
  (501, 1, 'Aceite 4T', 1, '25000.00'), (501, 2, 'Filtro de aceite', 1, '12000.00'), (502, 1, 'Cubierta trasera', 2, '98000.00');
